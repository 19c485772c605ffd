/*
 * Query variant limited to one provider, held as a string beside the record types.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.FHIRRecordType

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

data class FHIRQueryProviderByRecordTypes(val providerIdString: String, val recordTypes: List<FHIRRecordType>): FHIRRecordsDataQuery(recordTypes) {
    /**
     * Parsed anew on every read; the string is not validated when the query is built.
     */
    val providerIdentifier: Identifier<DataProvider> get() = Identifier.parse(providerIdString)
}
