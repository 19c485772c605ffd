/*
 * Query variant that holds nothing but the record types to fetch.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.FHIRRecordType

data class FHIRQueryByRecordTypes(val recordTypes: List<FHIRRecordType>): FHIRRecordsDataQuery(recordTypes)
