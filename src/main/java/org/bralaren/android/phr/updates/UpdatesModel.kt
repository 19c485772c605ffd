package org.bralaren.android.phr.updates

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.user.User

/**
 * What the updates screen shows. A null summary or provider list means it is still loading.
 */
data class UpdatesModel(
    val isLoading: Boolean,
    val currentUser: User?,
    val dailyUpdateSummaries: List<DailyUpdateSummary>?,
    val linkedProvidersWithAuthLogs: List<DataProviderWithCurrentState>?,
    val dataProviderMap: Map<Identifier<DataProvider>, DataProvider>,
    val expiredProviders: List<DataProviderWithAuthLog>,
    val clientAppInterfaceElements: Map<String, ClientApplicationInterfaceElements>,
    val inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
)
