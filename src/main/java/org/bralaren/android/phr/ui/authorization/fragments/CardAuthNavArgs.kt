/*
 * Reads the single launchRequestIdentifier string argument of the card consent screen from a
 * Bundle. A missing key and a null value throw different IllegalArgumentException messages.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of CardAuthConsentFragment: the launchRequestIdentifier string argument of its navigation graph entry.
 */
data class CardAuthNavArgs(val launchRequestIdentifier: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CardAuthNavArgs {
            // Sets the class loader on the Bundle before any value is read from it.
            bundle.setClassLoader(CardAuthNavArgs::class.java.classLoader)
            // The key is checked first, so an absent key is reported apart from a key mapped to
            // null.
            if (!bundle.containsKey("launchRequestIdentifier")) {
                throw IllegalArgumentException("Required argument \"launchRequestIdentifier\" is missing and does not have an android:defaultValue")
            }
            val launchRequestIdentifier = bundle.getString("launchRequestIdentifier")
                ?: throw IllegalArgumentException("Argument \"launchRequestIdentifier\" is marked as non-null but was passed a null value.")
            return CardAuthNavArgs(launchRequestIdentifier)
        }
    }
}
