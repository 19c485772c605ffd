/*
 * Mutable record of one provider's name and auth status, tied to a sync event identifier.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus

data class ProviderAuthStatusEvent(
    var identifier: DataSyncEventIdentifier,
    var providerName: String,
    var status: DataProviderAuthStatus
)
