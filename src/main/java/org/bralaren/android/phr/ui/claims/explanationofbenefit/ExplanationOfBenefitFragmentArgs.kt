/*
 * Rebuilds ExplanationOfBenefitFragment's typed arguments from a navigation Bundle; recordId must
 * be present and non-null.
 */
package org.bralaren.android.phr.ui.claims.explanationofbenefit

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of ExplanationOfBenefitFragment: the recordId string argument it is opened with.
 */
data class ExplanationOfBenefitFragmentArgs(val recordId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExplanationOfBenefitFragmentArgs {
            bundle.setClassLoader(ExplanationOfBenefitFragmentArgs::class.java.classLoader)
            // An absent key throws IllegalArgumentException at once instead of leaving a null id.
            if (!bundle.containsKey("recordId")) {
                throw IllegalArgumentException("Required argument \"recordId\" is missing and does not have an android:defaultValue")
            }
            // A key that is present with a null value, or with a value that is not a String, also
            // throws.
            val recordId = bundle.getString("recordId")
                ?: throw IllegalArgumentException("Argument \"recordId\" is marked as non-null but was passed a null value.")
            return ExplanationOfBenefitFragmentArgs(recordId)
        }
    }
}
