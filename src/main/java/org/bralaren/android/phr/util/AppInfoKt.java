package org.bralaren.android.phr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Provides common handling for the case that the apps being fetched are not installed. The icon will be null,
 * the name will be null, and isAppInstalled() will return false.
 */
public final class AppInfoKt {
    /**
     * Fetches the icon for an app from the android package manager.
     *
     * @param appId the package name of the app
     * @return the icon Drawable.
     */
    public static final Drawable getAppIcon(Context getAppIcon, String appId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(getAppIcon, "$this$getAppIcon");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appId, "appId");
        try {
            // Flags 0 request no extra application details; only the icon is read from the result.
            return getAppIcon.getPackageManager().getApplicationIcon(getAppIcon.getPackageManager().getApplicationInfo(appId, 0));
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Fetches the display name for an app from the android package manager.
     *
     * @param appId the package name of the app
     * @return the app name as a string.
     */
    public static final String getAppName(Context getAppName, String appId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(getAppName, "$this$getAppName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appId, "appId");
        // The label is turned into a String. As in getAppIcon, any failure gives null, so null
        // does not prove that the app is absent.
        try {
            return getAppName.getPackageManager().getApplicationLabel(getAppName.getPackageManager().getApplicationInfo(appId, 0)).toString();
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Look up the app id using the android package manager to see if the corresponding app is installed
     * in this system.
     *
     * @param appId the package name of the app
     * @return true if the app is installed, false if not.
     */
    public static final boolean isAppInstalled(Context isAppInstalled, String appId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(isAppInstalled, "$this$isAppInstalled");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appId, "appId");
        // Only NameNotFoundException is caught, unlike the two lookups above; any other exception
        // reaches the caller.
        try {
            isAppInstalled.getPackageManager().getPackageInfo(appId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }
}
