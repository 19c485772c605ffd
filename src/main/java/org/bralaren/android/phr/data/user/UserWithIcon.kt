/*
 * Pairs a user with a slot index and an optional photo, and maps the index to an icon and a label
 * for display.
 */
package org.bralaren.android.phr.data.user

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.bralaren.android.phr.R

/**
 * A representation of a user together with an icon selector.
 * The primary use case for this entity is to represent a user with a label and icon the presents
 * a visual of the uniquely selected icon for caregiver / family display
 */
data class UserWithIcon(val user: User, val index: Int, val profileImage: Bitmap?) {

    @DrawableRes
    fun getIconResId() = when (index) {
        0 -> R.drawable.ic_heart
        1 -> R.drawable.ic_steering
        2 -> R.drawable.ic_pencil_case
        else -> R.drawable.ic_kidney
    }

    @StringRes
    fun getLabelResId() = when (index) {
        0 -> R.string.profile_icon_heart_label
        1 -> R.string.profile_icon_steering_label
        2 -> R.string.profile_icon_case_label
        3 -> R.string.profile_icon_kidney_label
        else -> R.string.profile_icon_kidney_label
    }

    companion object
}
