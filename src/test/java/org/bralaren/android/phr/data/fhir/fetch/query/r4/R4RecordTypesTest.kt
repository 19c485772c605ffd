package org.bralaren.android.phr.data.fhir.fetch.query.r4

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.junit.Test

/** Each record type an R4 provider type offers is one the R4 query provider searches. */
class R4RecordTypesTest {
    @Test
    fun everyRecordTypeOfAnR4ProviderHasItsQuery() {
        for (type in DataProviderType.values().filter { it.name.endsWith("R4") && runCatching { it.supportedFHIRRecordTypes }.isSuccess })
            for (recordType in type.supportedFHIRRecordTypes) {
                HAPIR4QueryProvider.getResourceClass(recordType)
                if (recordType != FHIRRecordType.Patient) HAPIR4QueryProvider.getPatientFilter(recordType, "p1")
            }
    }
}
