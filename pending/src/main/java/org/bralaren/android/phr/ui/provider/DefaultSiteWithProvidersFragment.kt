/*
 * Gives the base fragment its navigation hooks using the SiteDirections routes. The flag and
 * provider id are read from SiteWithProvidersArgs, while the site id comes from
 * DefaultSiteFragmentArgs. Both direction builders pass the parameter as provider id and
 * providerId(), parsed from the arguments, as site id.
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import sites.SiteWithProvidersFragment
import sites.SiteWithProvidersArgs
import sites.DefaultSiteFragmentArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues

class DefaultSiteWithProvidersFragment : SiteWithProvidersFragment() {

    override fun toSummaryDirections(patientSummary: PatientResourceValues, providerId: Identifier): NavDirections {
        return SiteDirections.toSummary(
            providerId = providerId.toString(),
            siteId = providerId().toString(),
            patientSummary = patientSummary,
            isFlagged = isFlagged(),
        )
    }

    override fun toSiteDirections(providerId: Identifier): NavDirections {
        // Read through providerId(), so the argument bundle is parsed again on every call.
        val siteId = providerId().toString()
        return SiteDirections.toSite(
            providerId = providerId.toString(),
            siteId = siteId,
            isFlagged = isFlagged()
        )
    }

    override fun isFlagged(): Boolean {
        val argsForFlag: SiteWithProvidersArgs by navArgs()
        return argsForFlag.isFlagged()
    }

    override fun providerId(): Identifier {
        val argsForProviderId: SiteWithProvidersArgs by navArgs()
        return Identifier.parse(argsForProviderId.providerId())
    }

    override fun siteId(): Identifier {
        // Both argument classes read the same fragment bundle, and this one must find the site id
        // there.
        val argsForSite: DefaultSiteFragmentArgs by navArgs()
        return Identifier.parse(argsForSite.siteId())
    }
}
