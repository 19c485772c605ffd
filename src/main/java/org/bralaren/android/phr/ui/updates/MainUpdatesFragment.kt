/*
 * Configures the shared updates screen as the main, unfiltered view with the MAIN flavor. It
 * builds navigation targets for provider details, a day of data queries, a single sync event and
 * the see-all list, all through UpdatesFragmentDirections.factory, with identifiers passed as
 * strings.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavDirections
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.user.User
import org.threeten.bp.LocalDate

class MainUpdatesFragment: UpdatesFragment() {

    /**
     * Private and assigned nowhere in this class, so providerIdentifier is always null and no
     * single provider is fixed.
     */
    private var providerId: Identifier<DataProvider>? = null

    override val providerIdentifier: Identifier<DataProvider>? get() {
        return this.providerId
    }

    override fun getProviderDetailDirections(providerId: Identifier<DataProvider>, userId: Identifier<User>): NavDirections {
        return UpdatesFragmentDirections.factory.providerStateInfo(providerId.toString(), userId.toString())
    }

    override fun getDataAccessDirections(userId: Identifier<User>, date: LocalDate, appId: String): NavDirections {
        // The date goes over as its epoch-day Long, for example 2 for two days after day 0, which
        // a receiving screen can turn back with LocalDate.ofEpochDay.
        return UpdatesFragmentDirections.factory.dayDataQueryUpdatesBatch(
            userId.toString(), date.toEpochDay(), appId)
    }

    override fun getSyncEventDirections(dataSyncEventIdentifier: DataSyncEventIdentifier): NavDirections {
        // The fetch time is sent as Date.time, epoch milliseconds, so the whole event fits into
        // two strings and one Long.
        return UpdatesFragmentDirections.factory.singleUpdatesBatch(
            dataSyncEventIdentifier.userId.toString(),
            dataSyncEventIdentifier.providerId.toString(),
            dataSyncEventIdentifier.fetchedTime.time)
    }

    override val flavor: UpdatesFragmentFlavor = UpdatesFragmentFlavor.MAIN

    private var _viewCache: HashMap<*, *>? = null

    private fun clearViewCache() {
        this._viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    override val seeAllDirections: NavDirections get() {
        return UpdatesFragmentDirections.factory.allUpdates()
    }
}
