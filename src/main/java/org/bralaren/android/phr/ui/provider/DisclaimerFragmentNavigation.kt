/*
 * Arguments and onward routes of the two disclaimer destinations: firstValue is the provider id,
 * secondValue the user id. Both routes lead to the provider-auth-successful screen, which reads
 * the patient resource from the shared ProviderAuthViewModel; the initial one runs in onboarding.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues

/** Reads the required, non-null string argument [name]. */
internal fun Bundle.requireStringArgument(name: String): String {
    if (!containsKey(name)) {
        throw IllegalArgumentException("Required argument \"$name\" is missing and does not have an android:defaultValue")
    }
    return getString(name)
        ?: throw IllegalArgumentException("Argument \"$name\" is marked as non-null but was passed a null value.")
}

data class InitialDisclaimerFragmentArgs(val firstValue: String, val secondValue: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = InitialDisclaimerFragmentArgs(
            bundle.requireStringArgument("firstValue"), bundle.requireStringArgument("secondValue")
        )
    }
}

data class AddDisclaimerFragmentArgs(val firstValue: String, val secondValue: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AddDisclaimerFragmentArgs(
            bundle.requireStringArgument("firstValue"), bundle.requireStringArgument("secondValue")
        )
    }
}

/**
 * To the provider-auth-successful screen; the patient resource stays in the view model's cache,
 * which that screen reads.
 */
private data class DisclaimerToSuccessfulAction(
    val providerId: String,
    val userId: String,
    val patientResource: PatientResourceValues,
    val isOnboarding: Boolean,
) : NavDirections {
    override val actionId = R.id.action_provider_auth_disclaimer_dest_to_provider_auth_successful_dest
    override val arguments: Bundle
        get() = Bundle().apply {
            putString("providerId", providerId)
            putString("userId", userId)
            putBoolean("isOnboarding", isOnboarding)
        }
}

class InitialDisclaimerFragmentDirections private constructor() {
    companion object {
        fun action(providerId: String, userId: String, patientResource: PatientResourceValues): NavDirections =
            DisclaimerToSuccessfulAction(providerId, userId, patientResource, true)
    }
}

class AddDisclaimerFragmentDirections private constructor() {
    companion object {
        fun action(providerId: String, userId: String, patientResource: PatientResourceValues): NavDirections =
            DisclaimerToSuccessfulAction(providerId, userId, patientResource, false)
    }
}
