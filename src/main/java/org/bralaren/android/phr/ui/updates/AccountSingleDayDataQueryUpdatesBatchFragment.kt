/*
 * Shows the updates batch for one app's data queries on a single day, reached from an account
 * screen. getUpdatesBatch turns the epoch-day and app id arguments into a
 * DataQueryDaySummaryRequest, getUserIdentifier parses the user, and buildDetailDirections sends a
 * tapped record to its resource detail screen.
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

class AccountSingleDayDataQueryUpdatesBatchFragment: SingleUpdatesBatchFragment() {

    private var _viewCache: HashMap<*, *>? = null

    private fun clearViewCache() {
        this._viewCache?.clear()
    }

    override fun getUpdatesBatch(): SyncSummaryRequest {
        val args: SingleDayDataQueryUpdatesBatchArgs by navArgs()
        // epochDay counts days from the epoch's day 0, so an argument of 2 becomes the date two
        // days after it; the request is rebuilt from the arguments on each call.
        val syncDate = LocalDate.ofEpochDay(args.epochDay)
        return SyncSummaryRequest.DataQueryDaySummaryRequest(syncDate, args.appId)
    }


    override fun getUserIdentifier(): Identifier<User> {
        // The user id is read through a different generated args class than the day and app id
        // above.
        val args: AccountSingleDayDataQueryUpdatesBatchFragmentArgs by navArgs()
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
        return ToResourceDetailDirections.toResourceDetailDest(
            recordId.toString(),
            userId.toString(),
            resourceDetailType
        )
    }
}
