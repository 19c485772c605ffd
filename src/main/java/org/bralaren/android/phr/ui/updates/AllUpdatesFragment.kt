/*
 * Configures the shared updates screen to show updates from all providers, with the ALL_UPDATES
 * flavor. No provider is selected; a tapped day of data queries and a tapped sync event each lead
 * to the matching batch screen through UpdatesBatchDirections.
 */
package org.bralaren.android.phr.ui.updates

import androidx.navigation.NavDirections
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.user.User
import org.threeten.bp.LocalDate

class AllUpdatesFragment: UpdatesFragment() {

    /**
     * Private and assigned nowhere in this class, so providerIdentifier always returns null here.
     */
    private var providerId: Identifier<DataProvider>? = null

    override val providerIdentifier: Identifier<DataProvider>? get() {
        return this.providerId
    }

    override fun getProviderDetailDirections(providerId: Identifier<DataProvider>, userId: Identifier<User>): NavDirections {
        TODO()
    }

    override fun getDataAccessDirections(userId: Identifier<User>, date: LocalDate, appId: String): NavDirections {
        // toEpochDay turns the date into a Long day count, such as 2 for two days after the
        // epoch's day 0, so it can travel as a navigation argument alongside the user id string
        // and app id.
        return UpdatesBatchDirections.toDayDataQueryUpdatesBatch(userId.toString(), date.toEpochDay(), appId)
    }

    override fun getSyncEventDirections(dataSyncEventIdentifier: DataSyncEventIdentifier): NavDirections {
        return UpdatesBatchDirections.toSingleUpdatesBatch(
            dataSyncEventIdentifier.userId.toString(),
            dataSyncEventIdentifier.providerId.toString(),
            dataSyncEventIdentifier.fetchedTime.time)
    }

    override val flavor: UpdatesFragmentFlavor = UpdatesFragmentFlavor.ALL_UPDATES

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
