/*
 * Fetches the identifiers of the encrypted FHIR records tied to one data sync event from the FHIR
 * records data source repository, as a Kotlin suspend-style call.
 */
package org.bralaren.android.phr.sync;

import java.util.Set;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;

public final class DataSyncRecordIdsQuery {
    private final FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository;

    public DataSyncRecordIdsQuery(
            FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository
    ) {
        this.fhirRecordsDataSourceRepository = fhirRecordsDataSourceRepository;
    }

    public Object readSyncedRecordIds(
            DataSyncEventIdentifier dataSyncEventIdentifier,
            Continuation<? super Set<Identifier<EncryptedFHIRRRecord>>> continuation
    ) {
        // The result is a Set, so no record identifier appears twice. It is returned unchanged, or
        // the suspension marker is returned if the call suspends.
        return this.fhirRecordsDataSourceRepository.getRecordIdsForSyncEvent(
                dataSyncEventIdentifier, continuation
        );
    }
}
