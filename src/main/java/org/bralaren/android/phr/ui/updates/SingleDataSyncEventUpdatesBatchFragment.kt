/*
 * Shows the records fetched in one data sync event. The navigation arguments hold user id,
 * provider id and fetch time; getUpdatesBatch rebuilds them into a DataSyncEventIdentifier wrapped
 * in a DataSyncEventRequest, getUserIdentifier reads the same user id, and buildDetailDirections
 * opens a tapped record's resource detail through UpdatesBatchToResourceDetailDirections.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.updates.SyncSummaryRequest
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import java.util.Date

class SingleDataSyncEventUpdatesBatchFragment: SingleUpdatesBatchFragment() {

    private var _viewCache: HashMap<*, *>? = null

    private fun clearViewCache() {
        this._viewCache?.clear()
    }

    override fun getUpdatesBatch(): SyncSummaryRequest {
        val args: SingleDataSyncUpdatesBatchArgs by navArgs()
        // The fetch time arrives as epoch milliseconds and Date(Long) restores the same instant,
        // so a value the sender took from Date.time round-trips exactly.
        val dataSyncEventIdentifier = DataSyncEventIdentifier(
            Identifier.parse(args.userId),
            Identifier.parse(args.providerId),
            Date(args.fetchedTime)
        )
        return SyncSummaryRequest.DataSyncEventRequest(dataSyncEventIdentifier)
    }


    override fun getUserIdentifier(): Identifier<User> {
        val args: SingleDataSyncUpdatesBatchArgs by navArgs()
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
        // Record and user ids are passed as strings, and the detail type goes along unchanged.
        return UpdatesBatchToResourceDetailDirections.toResourceDetailDest(
            recordId.toString(),
            userId.toString(),
            resourceDetailType
        )
    }
}
