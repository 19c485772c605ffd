package org.bralaren.android.phr.updates

import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog

/**
 * Messages the per-user update collectors send to the updates actor.
 */

/** Every provider auth log of the user, successful ones only. */
data class ProviderAuthLogsUpdate(val providerAuthLogs: List<ProviderAuthLog>)

/** The latest log of each provider that is still linked. */
data class ActiveProviderAuthLogsUpdate(val providerAuthLogs: List<ProviderAuthLog>)

/** The latest logs of once-active providers that now need authorization again. */
data class NeedsAuthProviderAuthLogsUpdate(val providerAuthLogs: List<ProviderAuthLog>)

/** Interface elements of the client applications that queried data. */
data class ClientElementsUpdate(val elements: List<ClientApplicationInterfaceElements>)

/** The user's data sync events. */
data class DataSyncEventsUpdate(val dataSyncEvents: List<DataSyncEventIdentifier>)
