/*
 * Stand-in for Google Wallet's PayClient (play-services-pay is not served here), with only the
 * members the app calls. getPayApiAvailabilityStatus says whether the Google Wallet app is
 * installed; savePasses takes the pass JSON the app builds and keeps it, since there is no wallet
 * to hand it to; getSavedPasses gives the run what was handed over.
 */
package com.google.android.gms.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayClient {
    // Status values of the real SDK's PayApiAvailabilityStatus.
    private static final int AVAILABLE = 0;
    private static final int NOT_ELIGIBLE = 2;

    private static final String WALLET_PACKAGE = "com.google.android.apps.walletnfcrel";

    private static final List<String> savedPasses = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;

    PayClient(Context context) {
        this.context = context;
    }

    public Task<Integer> getPayApiAvailabilityStatus(int requestType) {
        return Tasks.forResult(isWalletInstalled(context) ? AVAILABLE : NOT_ELIGIBLE);
    }

    public void savePasses(String json, Activity activity, int requestCode) {
        savedPasses.add(json);
    }

    public static List<String> getSavedPasses() {
        return new ArrayList<>(savedPasses);
    }

    private static boolean isWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
