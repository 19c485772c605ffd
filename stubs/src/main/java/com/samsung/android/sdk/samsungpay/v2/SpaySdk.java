/*
 * Stand-in for the Samsung Pay / Samsung Wallet partner SDK (samsungpay_x.y.jar, not served here).
 * SpaySdk holds what the app and the other stand-ins use: the service types and the check whether
 * the Samsung Wallet app is installed.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public abstract class SpaySdk {
    public enum ServiceType {
        INAPP_PAYMENT,
        APP2APP,
        WEB_PAYMENT,
        MOBILEWEB_PAYMENT
    }

    static final String WALLET_PACKAGE = "com.samsung.android.spay";

    protected final Context context;
    protected final PartnerInfo partnerInfo;

    protected SpaySdk(Context context, PartnerInfo partnerInfo) {
        this.context = context;
        this.partnerInfo = partnerInfo;
    }

    protected boolean isWalletInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void openWallet() {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
