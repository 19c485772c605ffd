/*
 * Configures the shared updates screen for a single data provider named in the navigation
 * arguments, with the PROVIDER_UPDATES flavor. A tapped sync event is sent to that event's updates
 * batch through SingleUpdatesBatchDirections2.factory.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.user.User
import org.threeten.bp.LocalDate

class ProviderUpdatesFragment: UpdatesFragment() {

    override val providerIdentifier: Identifier<DataProvider>? get() {
        // navArgs throws if the fragment has no arguments; the delegate is local, so the provider
        // id is parsed again on every read.
        val args: ProviderUpdatesFragmentArgs by navArgs()
        return Identifier.parse(args.providerId)
    }

    override fun getProviderDetailDirections(providerId: Identifier<DataProvider>, userId: Identifier<User>): NavDirections {
        TODO()
    }

    override fun getDataAccessDirections(userId: Identifier<User>, date: LocalDate, appId: String): NavDirections {
        TODO()
    }

    override fun getSyncEventDirections(dataSyncEventIdentifier: DataSyncEventIdentifier): NavDirections {
        // fetchedTime.time is the event's fetch moment in epoch milliseconds, so the event is
        // carried as user id, provider id and one Long.
        return SingleUpdatesBatchDirections2.factory.singleUpdatesBatch(
            dataSyncEventIdentifier.userId.toString(),
            dataSyncEventIdentifier.providerId.toString(),
            dataSyncEventIdentifier.fetchedTime.time)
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
