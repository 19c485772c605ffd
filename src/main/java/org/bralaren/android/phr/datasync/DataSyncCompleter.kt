package org.bralaren.android.phr.datasync

import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import java.util.Date

class DataSyncCompleter(
    private val logRepository: LogRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository
) {

    suspend fun complete(
        syncStatus: DataSyncStatus,
        success: Boolean,
        currentDate: Date
    ): DataSyncStatus {
        // Records for this provider and user are deleted before the status update, whether or not
        // success is true. The updated status is returned.
        fhirRecordsDataStoreRepository.deleteRecords(syncStatus.providerId, syncStatus.userId)
        return logRepository.updateDataSyncStatus(syncStatus, success, currentDate)
    }
}
