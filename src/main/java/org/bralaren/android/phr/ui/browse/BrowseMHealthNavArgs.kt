/*
 * Typed arguments of the mHealth browse destinations, read from the destination's bundle under
 * the names its graph declares.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import androidx.navigation.NavArgs

private fun Bundle.requireKey(name: String): Bundle = apply {
    if (!containsKey(name)) {
        throw IllegalArgumentException("Required argument \"$name\" is missing and does not have an android:defaultValue")
    }
}

private fun Bundle.requireString(name: String): String = requireKey(name).getString(name)
    ?: throw IllegalArgumentException("Argument \"$name\" is marked as non-null but was passed a null value.")

/** One provider's update: the provider id and the update's time in epoch milliseconds. */
data class MHealthResourcesArgs(val providerId: String, val date: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            MHealthResourcesArgs(bundle.requireString("providerId"), bundle.requireKey("date").getLong("date"))
    }
}

/** One mHealth data type, by its stable value. */
data class BrowseArgs(val dataType: Int) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = BrowseArgs(bundle.requireKey("dataType").getInt("dataType"))
    }
}

/** One provider's records of one epoch day. */
data class TimelineBrowseArgs(val providerId: String, val summaryEpochDay: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = TimelineBrowseArgs(
            bundle.requireString("providerId"), bundle.requireKey("summaryEpochDay").getLong("summaryEpochDay")
        )
    }
}

/** One provider's update: the provider id and the update's time in epoch milliseconds. */
data class UpdatesMHealthBrowseArgs(val providerId: String, val date: Long) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            UpdatesMHealthBrowseArgs(bundle.requireString("providerId"), bundle.requireKey("date").getLong("date"))
    }
}

/** Every record of one read data group. */
data class UpdatesProviderBrowseArgs(val readDataGroupId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = UpdatesProviderBrowseArgs(bundle.requireString("readDataGroupId"))
    }
}
