/*
 * The provider disclaimer screen for destinations that name the provider and user themselves
 * (first and second identifier): after the user authorizes, the patient resource is fetched
 * (and cached in the shared view model for the next screen) and handed to the destination's own
 * directions.
 */
package org.bralaren.android.phr.ui.provider

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDirections
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.auth.AuthException

abstract class DisclaimerFragmentBase : ProviderAuthDisclaimerFragment() {

    /** The provider being authorized. */
    abstract fun getFirstIdentifier(): Identifier<DataProvider>

    /** The user authorizing it. */
    abstract fun getSecondIdentifier(): Identifier<User>

    abstract fun buildDirections(patientResource: PatientResourceValues): NavDirections

    override fun readArguments() {
        providerId = getFirstIdentifier()
        userId = getSecondIdentifier()
        // The stand-in toolbar is shown where the host has no action bar (the onboarding flow).
        showFakeToolbar = (activity as? AppCompatActivity)?.supportActionBar == null
    }

    override suspend fun successDirections(): NavDirections =
        buildDirections(
            viewModel.fetchPatientResource(userId, providerId)
                ?: throw AuthException.ServerException("The provider returned no patient resource")
        )
}
