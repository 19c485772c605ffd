/*
 * Query variant for one provider's records on a given day, held as a Date in summaryEpochDay.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.FHIRRecordType

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import java.util.Date

data class FHIRQueryProviderFetchedByDay(val providerIdString: String, val summaryEpochDay: Date, val recordTypes: List<FHIRRecordType>): FHIRRecordsDataQuery(recordTypes) {
    /**
     * Recomputed from providerIdString each time it is read.
     */
    val providerIdentifier: Identifier<DataProvider> get() = Identifier.parse(providerIdString)
}
