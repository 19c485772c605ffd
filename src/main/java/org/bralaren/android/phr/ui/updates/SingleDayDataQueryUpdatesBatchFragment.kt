/*
 * Shows the updates batch for one app's data queries on a single day. The user, epoch day and app
 * id all come from SingleDayDataQueryUpdatesBatchArgs: the day and app build a
 * DataQueryDaySummaryRequest, the user is parsed separately, and a tapped record opens its
 * resource detail through UpdatesBatchRouteDirections.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.updates.SyncSummaryRequest
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.threeten.bp.LocalDate

class SingleDayDataQueryUpdatesBatchFragment: SingleUpdatesBatchFragment() {

    private var _viewCache: HashMap<*, *>? = null

    private fun clearViewCache() {
        this._viewCache?.clear()
    }

    override fun getUpdatesBatch(): SyncSummaryRequest {
        val args: SingleDayDataQueryUpdatesBatchArgs by navArgs()
        // LocalDate.ofEpochDay maps a day count back to a date, so 0 gives the epoch's first day
        // and 2 the day two later; it throws DateTimeException if the count is outside the
        // supported year range.
        val syncDate = LocalDate.ofEpochDay(args.epochDay)
        return SyncSummaryRequest.DataQueryDaySummaryRequest(syncDate, args.appId)
    }

    override fun getUserIdentifier(): Identifier<User> {
        val args: SingleDayDataQueryUpdatesBatchArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    override fun buildDetailDirections(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>,
        resourceDetailType: ResourceDetailType
    ): NavDirections {
        return UpdatesBatchRouteDirections.toResourceDetailDest(
            recordId.toString(),
            userId.toString(),
            resourceDetailType
        )
    }
}
