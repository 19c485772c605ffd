/*
 * Merges sync events so each provider ends up with one event, reusing its first event's identifier
 * with the given fetch time and summing all its events' record counts.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import org.bralaren.android.common.interapp.FHIRRecordType
import java.util.Date

fun Collection<DataSyncEvent>.collapseByProvider(fetchedTime: Date): Collection<DataSyncEvent> {
    if (isEmpty())
        return emptyList()

    val providerToEventsMapping = this.groupBy { it.identifier.providerId }
    return providerToEventsMapping.map {
        it.value.firstOrNull()?.let { firstEvent ->
            DataSyncEvent(
                identifier = firstEvent.identifier.copy(
                    fetchedTime = fetchedTime
                ),
                recordCountsByType = HashMap<FHIRRecordType, Int>().apply {
                    it.value.forEach { event ->
                        event.recordCountsByType.forEach {
                            // Adds counts per record type across events: counts {X:2} and {X:3,
                            // Y:1} give {X:5, Y:1}.
                            this[it.key] = (this[it.key] ?: 0) + it.value
                        }
                    }
                }
            )
        }
    }.filterNotNull()
}
