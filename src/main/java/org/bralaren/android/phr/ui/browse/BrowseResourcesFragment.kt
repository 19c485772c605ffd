/*
 * Browse screen over a records query handed in by the destination: the query's record types are
 * browsed, the groups are narrowed to its provider (and day), and a tapped record opens the
 * destination's own detail screen.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.browse.ResourceSummariesForDateAndProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryByRecordTypes
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryProviderByRecordTypes
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryProviderFetchedByDay
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryProviderFetchedOnDate
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.bralaren.android.phr.util.toLocalDate

/**
 * Narrows the inherited data-type browse to one records query. The query's record types feed
 * recordTypes, and the query's kind decides which date/provider groups pass showsSummaries. Taps
 * are routed through the subclass's directions.
 */
abstract class BrowseResourcesFragment : BrowseResourcesByDataTypeFragment() {

    abstract val recordsQuery: FHIRRecordsDataQuery

    abstract fun directions(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections

    /**
     * recordsQuery is a getter in BaseBrowseResourcesFragment, so each call asks the subclass
     * again.
     */
    override fun recordTypes(): List<FHIRRecordType> = recordsQuery.recordsTypes

    /**
     * The query is copied into a local first so the when can smart-cast it. A query by record
     * types keeps every group, and the provider queries keep only groups whose provider identifier
     * matches. The by-day query also requires the group's date to equal summaryEpochDay converted
     * to a LocalDate. FHIRQueryProviderFetchedOnDate is matched on the provider alone.
     */
    override fun showsSummaries(summaries: ResourceSummariesForDateAndProvider): Boolean =
        when (val query = recordsQuery) {
            is FHIRQueryByRecordTypes -> true
            is FHIRQueryProviderByRecordTypes -> summaries.dataProvider.identifier == query.providerIdentifier
            is FHIRQueryProviderFetchedOnDate -> summaries.dataProvider.identifier == query.providerIdentifier
            is FHIRQueryProviderFetchedByDay -> summaries.dataProvider.identifier == query.providerIdentifier &&
                summaries.date == query.summaryEpochDay.toLocalDate()
        }

    /**
     * The inherited screen's record-detail route is delegated to the subclass's directions with
     * the detail type unchanged.
     */
    override fun resourceDetailDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections = directions(recordId, userId, resourceDetailType)
}
