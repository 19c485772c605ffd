/*
 * Gives the disclaimer base class the values it asks for, reading both identifiers from
 * InitialDisclaimerFragmentArgs. buildDirections turns them back into strings with toString and
 * passes them, along with the patient resource, to the initial-disclaimer action.
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues

class ProviderAuthInitialDisclaimerFragment: DisclaimerFragmentBase() {
    override fun getFirstIdentifier(): Identifier<DataProvider> {
        // The locally declared navArgs delegate reads this fragment's arguments each time the
        // method runs.
        val argsForFirstIdentifier: InitialDisclaimerFragmentArgs by navArgs()
        return Identifier.parse(argsForFirstIdentifier.firstValue)
    }

    override fun getSecondIdentifier(): Identifier<User> {
        val argsForSecondIdentifier: InitialDisclaimerFragmentArgs by navArgs()
        return Identifier.parse(argsForSecondIdentifier.secondValue)
    }

    override fun buildDirections(patientResource: PatientResourceValues): NavDirections {
        // Each getter call parses its argument again with Identifier.parse.
        return InitialDisclaimerFragmentDirections.action(
            getFirstIdentifier().toString(), getSecondIdentifier().toString(), patientResource
        )
    }

}
