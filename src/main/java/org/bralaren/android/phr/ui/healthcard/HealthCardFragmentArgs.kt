/*
 * Turns the health card screen's navigation Bundle into one string naming the stored card.
 */
package org.bralaren.android.phr.ui.healthcard

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of HealthCardFragment: the identifierValue string argument naming the stored card.
 */
data class HealthCardFragmentArgs(val identifierValue: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HealthCardFragmentArgs {
            // Lets the Bundle unparcel its values with the app's class loader before any value is
            // read.
            bundle.setClassLoader(HealthCardFragmentArgs::class.java.classLoader)
            // An absent key fails here; a key present but mapped to null passes and fails at the
            // next check.
            if (!bundle.containsKey("identifierValue")) {
                throw IllegalArgumentException("Required argument \"identifierValue\" is missing and does not have an android:defaultValue")
            }
            val identifierValue = bundle.getString("identifierValue")
                ?: throw IllegalArgumentException("Argument \"identifierValue\" is marked as non-null but was passed a null value.")
            return HealthCardFragmentArgs(identifierValue)
        }
    }
}
