package org.bralaren.android.phr.datasync

import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import java.util.Date

class DataSyncCompleter(
    private val logRepository: LogRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository
) {

    /**
     * The workers pass failed = true when they give a sync up (the status becomes ERROR) and false
     * when it ran through (COMPLETED).
     */
    suspend fun complete(
        syncStatus: DataSyncStatus,
        failed: Boolean,
        currentDate: Date
    ): DataSyncStatus {
        // A sync given up drops the records of this provider and user before the status update.
        // The updated status is returned.
        if (failed) fhirRecordsDataStoreRepository.deleteRecords(syncStatus.providerId, syncStatus.userId)
        return logRepository.updateDataSyncStatus(syncStatus, !failed, currentDate)
    }
}
