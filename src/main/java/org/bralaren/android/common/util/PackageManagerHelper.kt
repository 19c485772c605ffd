/*
 * Calls getPackageInfo with the flag type the running Android version expects: PackageInfoFlags
 * from TIRAMISU (API 33) onward, and the older Int overload below it.
 */
package org.bralaren.android.common.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The Int flags are widened to a Long without change because PackageInfoFlags.of takes a
        // long.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION") getPackageInfo(packageName, flags)
    }
}
