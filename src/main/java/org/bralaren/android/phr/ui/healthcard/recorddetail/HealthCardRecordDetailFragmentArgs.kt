/*
 * Reads the record detail screen's one required string argument from a navigation Bundle. It
 * throws IllegalArgumentException when the key is absent or holds null.
 */
package org.bralaren.android.phr.ui.healthcard.recorddetail

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of HealthCardRecordDetailFragment: the recordId string argument of its navigation graph entry.
 */
data class HealthCardRecordDetailFragmentArgs(val recordId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HealthCardRecordDetailFragmentArgs {
            bundle.setClassLoader(HealthCardRecordDetailFragmentArgs::class.java.classLoader)
            // An absent key and a null value are checked apart, so each gets its own message.
            if (!bundle.containsKey("recordId")) {
                throw IllegalArgumentException("Required argument \"recordId\" is missing and does not have an android:defaultValue")
            }
            val recordId = bundle.getString("recordId")
                ?: throw IllegalArgumentException("Argument \"recordId\" is marked as non-null but was passed a null value.")
            return HealthCardRecordDetailFragmentArgs(recordId)
        }
    }
}
