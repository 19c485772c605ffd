/*
 * Returns the installed package's version code as a Long, using the API that the running Android
 * release supports.
 */
package org.bralaren.android.phr

import android.content.pm.PackageInfo
import android.os.Build

internal class AppVersionCodeProvider(private val packageInfo: PackageInfo) : () -> Long {
    override operator fun invoke() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            // Before API 28 only the int versionCode exists, so it is widened to Long.
            packageInfo.versionCode.toLong()
        }
}
