/*
 * Reads the card detail screen's identifier from a navigation bundle; an absent key and a null
 * value each throw IllegalArgumentException, with different messages.
 */
package org.bralaren.android.phr.ui.shl

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of SHLCardDetailFragment: the identifier string argument it is opened with.
 */
data class SHLCardDetailFragmentArgs(val identifier: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SHLCardDetailFragmentArgs {
            bundle.setClassLoader(SHLCardDetailFragmentArgs::class.java.classLoader)
            // This is checked before getString because getString also returns null for a missing
            // key, and only this check tells the two cases apart.
            if (!bundle.containsKey("identifier")) {
                throw IllegalArgumentException("Required argument \"identifier\" is missing and does not have an android:defaultValue")
            }
            val identifier = bundle.getString("identifier")
                ?: throw IllegalArgumentException("Argument \"identifier\" is marked as non-null but was passed a null value.")
            return SHLCardDetailFragmentArgs(identifier)
        }
    }
}
