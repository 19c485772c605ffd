/*
 * Converts a user's unreadable records into readable ones where the current validators now
 * accept them: each unreadable record fetched before the given version date is read back and
 * written again through FHIRRecordsDataStoreRepository.updateRecord, which validates it first.
 * Records that still fail validation stay unreadable. Written from the data migration's calls.
 */
package org.bralaren.android.phr.sync

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.user.User
import timber.log.Timber

class SyncUnreadableFHIRRecordsUseCase(
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val logRepository: LogRepository,
    private val ioDispatcher: CoroutineDispatcher
) {
    /** Returns how many records were converted. */
    suspend operator fun invoke(userId: Identifier<User>, providedVersion: Date): Int = withContext(ioDispatcher) {
        val recordIds = fhirRecordsDataSourceRepository.getEncryptedRecordIds(userId).toSet()
        fhirRecordsDataSourceRepository.getUnreadableRecords(userId, recordIds)
            .filter { it.fetchedTime.before(providedVersion) }
            .count { record ->
                try {
                    val resource = fhirRecordsDataSourceRepository.getResource(userId, record.identifier)
                    val provider = dataProviderRepository.getDataProvider(record.providerId)
                    if (resource == null || provider == null) {
                        false
                    } else {
                        fhirRecordsDataStoreRepository.updateRecord(record.identifier, resource, provider, true)
                        true
                    }
                } catch (e: Exception) {
                    Timber.d(e, "Record ${record.identifier} stays unreadable")
                    false
                }
            }
    }
}
