package org.bralaren.android.phr.accountsummary

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

/**
 * A linked provider with its latest auth log and latest sync, and whether a sync is running.
 */
data class DataProviderWithAuthAndDataSyncEventIds(
    val dataProvider: DataProvider,
    val lastAuthLog: ProviderAuthLog,
    val lastDataSyncEventIdentifier: DataSyncEventIdentifier?,
    val isRefreshing: Boolean
)
