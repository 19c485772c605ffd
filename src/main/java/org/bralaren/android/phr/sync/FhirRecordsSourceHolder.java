package org.bralaren.android.phr.sync;

import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;

/**
 * Holds no state, so constructing it has no other effect.
 */
public final class FhirRecordsSourceHolder {
    // The repository is accepted but not kept
    public FhirRecordsSourceHolder(FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository) {}
}
