/*
 * Supplies the navigation hooks that the base fragment calls: summary and site directions built
 * from SiteWithProvidersFragmentDirections, plus the flag, provider id and site id read from
 * SiteWithProvidersArgs. Both direction builders take the provider id from their parameter, the
 * site id from siteId(), and the flag from isFlagged().
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues

class AddSiteWithProvidersFragment : SiteWithProvidersFragment() {

    /**
     * Identifiers are passed as strings, since the routes carry them as text.
     */
    override fun toSummaryDirections(patientSummary: PatientResourceValues, providerId: Identifier<DataProvider>): NavDirections {
        return SiteWithProvidersFragmentDirections.toSummary(
            providerId = providerId.toString(),
            siteId = siteId().toString(),
            patientSummary = patientSummary,
            isFlagged = isFlagged(),
        )
    }

    override fun toSiteDirections(providerId: Identifier<DataProvider>): NavDirections {
        return SiteWithProvidersFragmentDirections.toSite(
            providerId = providerId.toString(),
            siteId = siteId().toString(),
            isFlagged = isFlagged()
        )
    }

    override fun isFlagged(): Boolean {
        // The navArgs delegate is local, so each call reads the fragment's argument bundle afresh.
        val argsForFlag: SiteWithProvidersArgs by navArgs()
        return argsForFlag.isFlagged()
    }

    override fun providerId(): Identifier<DataProvider> {
        val argsForProviderId: SiteWithProvidersArgs by navArgs()
        return Identifier.parse(argsForProviderId.providerId())
    }

    override fun siteId(): Identifier<Site> {
        val argsForSite: SiteWithProvidersArgs by navArgs()
        return Identifier.parse(argsForSite.siteId())
    }
}
