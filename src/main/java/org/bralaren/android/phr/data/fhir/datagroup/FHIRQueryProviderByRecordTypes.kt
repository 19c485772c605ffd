/*
 * Query variant limited to one provider, held as a string beside the record types.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier

data class FHIRQueryProviderByRecordTypes(val providerIdString: String, val recordTypes: List<RecordType>): FHIRRecordsDataQuery(recordTypes) {
    /**
     * Parsed anew on every read; the string is not validated when the query is built.
     */
    val providerIdentifier: Identifier get() = Identifier.parse(providerIdString)
}
