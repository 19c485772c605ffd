/*
 * One sync, identified by user, provider and fetch time, with record counts per FHIR type.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import org.bralaren.android.common.interapp.FHIRRecordType

data class DataSyncEvent internal constructor(
    val identifier: DataSyncEventIdentifier,
    val recordCountsByType: Map<FHIRRecordType, Int>,
)
