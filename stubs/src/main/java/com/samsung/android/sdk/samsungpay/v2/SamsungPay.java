/*
 * Stand-in for the Samsung Pay partner SDK's SamsungPay (the SDK is not served here), with only the
 * members the app calls. getSamsungPayStatus reports ready when the Samsung Wallet app is installed
 * and not supported otherwise; activation and update open the Samsung Wallet app when it is there.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

public class SamsungPay extends SpaySdk {
    // Status values of the real SDK.
    private static final int SPAY_NOT_SUPPORTED = 0;
    private static final int SPAY_READY = 2;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
        super(context, partnerInfo);
    }

    public void getSamsungPayStatus(StatusListener listener) {
        listener.onSuccess(isWalletInstalled() ? SPAY_READY : SPAY_NOT_SUPPORTED, new Bundle());
    }

    public void activateSamsungPay() {
        openWallet();
    }

    public void goToUpdatePage() {
        openWallet();
    }
}
