/*
 * Clears the FHIR records data source repository's cache with one synchronous call. It takes no
 * arguments, so it cannot limit the clearing to one user or one provider.
 */
package org.bralaren.android.phr.sync;

import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;

public final class FhirRecordsCleaner {
    private final FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository;

    public FhirRecordsCleaner(FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository) {
        this.fhirRecordsDataSourceRepository = fhirRecordsDataSourceRepository;
    }

    public void clearFhirRecords() {
        this.fhirRecordsDataSourceRepository.clearCache();
    }
}
