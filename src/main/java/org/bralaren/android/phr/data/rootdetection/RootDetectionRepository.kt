/*
 * Declares a check, given an Android Context, of whether the device counts as rooted.
 */
package org.bralaren.android.phr.data.rootdetection

import android.content.Context

interface RootDetectionRepository {
  fun isDeviceRooted(context: Context): Boolean
}
