/*
 * Configures the shared updates screen for one data provider, whose id comes from this fragment's
 * navigation arguments, and reports the PROVIDER_UPDATES flavor, the same as
 * ProviderUpdatesFragment. A tapped sync event is routed to that event's updates batch through
 * SingleUpdatesBatchDirections.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.user.User
import org.threeten.bp.LocalDate

class AccountProviderUpdatesFragment: UpdatesFragment() {

    /**
     * The navArgs delegate is local to the getter, so the arguments are read and the id string is
     * parsed again on every access instead of being cached.
     */
    override val providerIdentifier: Identifier<DataProvider>? get() {
        val args: AccountProviderUpdatesFragmentArgs by navArgs()
        return Identifier.parse(args.providerId)
    }

    override fun getProviderDetailDirections(providerId: Identifier<DataProvider>, userId: Identifier<User>): NavDirections {
        TODO()
    }

    override fun getDataAccessDirections(userId: Identifier<User>, date: LocalDate, appId: String): NavDirections {
        TODO()
    }

    override fun getSyncEventDirections(dataSyncEventIdentifier: DataSyncEventIdentifier): NavDirections {
       // Date.time gives the fetch moment as epoch milliseconds, so the event travels as two id
       // strings plus one Long.
       return SingleUpdatesBatchDirections.toSingleUpdatesBatch(dataSyncEventIdentifier.userId.toString(),
            dataSyncEventIdentifier.providerId.toString(), dataSyncEventIdentifier.fetchedTime.time)
    }

    override val flavor: UpdatesFragmentFlavor = UpdatesFragmentFlavor.PROVIDER_UPDATES

    private var _viewCache: HashMap<*, *>? = null

    private fun clearViewCache() {
        this._viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    override val seeAllDirections: NavDirections get() {
        TODO()
    }
}
