/*
 * Holds the record proxies to remove and to add in one update, as two sets with no duplicates.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord

data class DataGroupProxyUpdate(
    val proxiesToDelete: Set<DataProxyForFHIRRecord>,
    val proxiesToInsert: Set<DataProxyForFHIRRecord>
)
