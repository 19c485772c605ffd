/*
 * Gives the base fragment its navigation hooks using the SiteWithProvidersFragmentDirections
 * routes. The flag, provider id and site id are read from SiteWithProvidersArgs. Both direction builders pass the parameter as provider id and
 * siteId(), parsed from the arguments, as site id.
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues

class DefaultSiteWithProvidersFragment : SiteWithProvidersFragment() {

    override fun toSummaryDirections(patientSummary: PatientResourceValues, providerId: Identifier<DataProvider>): NavDirections {
        return SiteWithProvidersFragmentDirections.toSummary(
            providerId = providerId.toString(),
            siteId = siteId().toString(),
            patientSummary = patientSummary,
            isFlagged = isFlagged(),
        )
    }

    override fun toSiteDirections(providerId: Identifier<DataProvider>): NavDirections {
        // Read through siteId(), so the argument bundle is parsed again on every call.
        val siteId = siteId().toString()
        return SiteWithProvidersFragmentDirections.toSite(
            providerId = providerId.toString(),
            siteId = siteId,
            isFlagged = isFlagged()
        )
    }

    override fun isFlagged(): Boolean {
        val argsForFlag: SiteWithProvidersArgs by navArgs()
        return argsForFlag.isFlagged()
    }

    override fun providerId(): Identifier<DataProvider> {
        val argsForProviderId: SiteWithProvidersArgs by navArgs()
        return Identifier.parse(argsForProviderId.providerId())
    }

    override fun siteId(): Identifier<Site> {
        // Both argument classes read the same fragment bundle, and this one must find the site id
        // there.
        val argsForSite: SiteWithProvidersArgs by navArgs()
        return Identifier.parse(argsForSite.siteId())
    }
}
