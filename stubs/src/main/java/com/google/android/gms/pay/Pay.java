/*
 * Stand-in for Google Wallet's client SDK (com.google.android.gms:play-services-pay), which is not
 * served here. It holds only what the app calls: Pay.getClient for an Activity or a Context.
 */
package com.google.android.gms.pay;

import android.app.Activity;
import android.content.Context;

public final class Pay {
    private Pay() {
    }

    public static PayClient getClient(Activity activity) {
        return new PayClient(activity);
    }

    public static PayClient getClient(Context context) {
        return new PayClient(context);
    }
}
