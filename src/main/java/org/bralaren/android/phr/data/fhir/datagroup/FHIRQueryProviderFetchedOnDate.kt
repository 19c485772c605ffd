/*
 * Query variant for one provider's records fetched at the moment given by fetchedTime, plus record
 * types.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.FHIRRecordType

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import java.util.Date

data class FHIRQueryProviderFetchedOnDate(val providerIdString: String, val fetchedTime: Date, val recordTypes: List<FHIRRecordType>): FHIRRecordsDataQuery(recordTypes) {
    /**
     * Recomputed from providerIdString each time it is read.
     */
    val providerIdentifier: Identifier<DataProvider> get() = Identifier.parse(providerIdString)
}
