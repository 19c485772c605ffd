/*
 * Builds the two onward actions from the site-with-providers screen, each as an action id plus a
 * bundle of ids and the flag.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues

class SiteWithProvidersFragmentDirections private constructor() {
    /**
     * Holds a prebuilt bundle, so the arguments are fixed when the directions are created.
     */
    private data class WithArguments(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun toSummary(providerId: String, siteId: String, patientSummary: PatientResourceValues, isFlagged: Boolean): NavDirections =
            WithArguments(R.id.site_with_providers_to_summary, Bundle().apply {
                putString("providerId", providerId)
                putString("siteId", siteId)
                // Only the patient's name and birth date go into the bundle, not the whole
                // PatientResourceValues.
                putString("patientName", patientSummary.name)
                // A missing birth date is stored as a null string under "patientDob".
                putString("patientDob", patientSummary.dob?.toString())
                putBoolean("isFlagged", isFlagged)
            })

        /**
         * Uses the same keys as toSummary, without the patient fields.
         */
        fun toSite(providerId: String, siteId: String, isFlagged: Boolean): NavDirections =
            WithArguments(R.id.site_with_providers_to_site, Bundle().apply {
                putString("providerId", providerId)
                putString("siteId", siteId)
                putBoolean("isFlagged", isFlagged)
            })
    }
}
