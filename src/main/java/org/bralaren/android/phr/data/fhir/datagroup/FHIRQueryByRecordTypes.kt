/*
 * Query variant that holds nothing but the record types to fetch.
 */
package org.bralaren.android.phr.data.fhir.datagroup

data class FHIRQueryByRecordTypes(val recordTypes: List<RecordType>): FHIRRecordsDataQuery(recordTypes)
