/*
 * Pairs an app id and name with its icon as an in-memory Bitmap.
 */
package org.bralaren.android.phr.data.interapp.models

import android.graphics.Bitmap

data class ClientApplicationInterfaceElements(
    val appId: String,
    val name: String,
    val icon: Bitmap
)
