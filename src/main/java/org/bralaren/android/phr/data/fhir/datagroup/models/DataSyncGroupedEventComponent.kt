/*
 * Groups provider auth status events under their sync event identifier; the map reference can be
 * reassigned.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class DataSyncGroupedEventComponent(
    var components: Map<

            DataSyncEventIdentifier,

            List<ProviderAuthStatusEvent>>
)
