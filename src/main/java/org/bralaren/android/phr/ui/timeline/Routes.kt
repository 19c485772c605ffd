package org.bralaren.android.phr.ui.timeline

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryProviderFetchedByDay
import org.bralaren.android.phr.data.fhir.datagroup.FHIRQueryProviderFetchedOnDate
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import java.util.Date

/**
 * Onward routes of the timeline (updates graph): a provider's updates, or the records browse
 * narrowed to one fetch or one record day of a provider.
 */
object Routes {

    private data class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    fun toProvider(providerId: String): NavDirections =
        Action(R.id.account_provider_detail_dest_to_provider_updates_dest, Bundle().apply { putString("providerId", providerId) })

    /** date: the fetch time in epoch milliseconds. */
    fun toProviderDate(date: Long, providerId: String): NavDirections =
        toBrowse(FHIRQueryProviderFetchedOnDate(providerId, Date(date), DataTypeViewType.AllMedicalRecords.recordTypes))

    fun toProviderDay(query: FHIRQueryProviderFetchedByDay): NavDirections = toBrowse(query)

    private fun toBrowse(query: FHIRRecordsDataQuery): NavDirections =
        Action(R.id.timeline_dest_to_updates_browse_resources_dest, Bundle().apply { putSerializable("dataQuery", query) })
}
