/*
 * Rebuilds readable records from a user's unreadable ones. It reads the user's record identifiers
 * and fetches the unreadable records among them. For each record it decrypts the resource, looks
 * up the data provider and asks the data store to update the record. Per-record failures are
 * collected rather than thrown, and one log entry records both the converted and the unconverted
 * lists; the whole run executes on ioDispatcher.
 */
package org.bralaren.android.phr.sync

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLog
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLogStatus
import org.bralaren.android.phr.data.user.User

/**
 * Converts a user's unreadable records that now pass validation into readable records, logs the
 * conversion and returns how many records were converted. Written from its callers
 * (DataMigrationModelFactory, ConvertUnreadableDataMigrationModel).
 */
class SyncUnreadableFHIRRecordsUseCase(
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val logRepository: LogRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /**
     * Each record is validated again by updateRecord; a record that still fails, or whose content
     * or provider is gone, stays unreadable. A failure of the whole run is logged and rethrown.
     */
    suspend operator fun invoke(userIdentifier: Identifier<User>, conversionTime: Date): Int = withContext(ioDispatcher) {
        try {
            // first() takes only the current emission of the identifier flow, and toSet drops
            // duplicate identifiers before the unreadable lookup.
            val recordIds = fhirRecordsDataSourceRepository.getAllRecordIdentifiers(userIdentifier).first().toSet()
            val unreadableRecords = fhirRecordsDataSourceRepository.getUnreadableRecords(userIdentifier, recordIds)
            val conversions = mutableListOf<Pair<Identifier<EncryptedFHIRRRecord>, Identifier<EncryptedFHIRRRecord>>>()
            val unconverted = mutableListOf<Identifier<EncryptedFHIRRRecord>>()
            // runCatching turns any exception for one record, whether from decryption, the
            // provider lookup or updateRecord, into null, so one bad record cannot end the loop.
            unreadableRecords.forEach { record ->
                val converted = runCatching {
                    val resource = fhirRecordsDataSourceRepository.decryptResource(userIdentifier, record.identifier)
                    val provider = dataProviderRepository.getDataProvider(record.providerId)
                    if (resource == null || provider == null) null
                    else fhirRecordsDataStoreRepository.updateRecord(record.identifier, resource, provider, record.isContained)
                }.getOrNull()
                // Each record lands in exactly one list: converted records as a pair of old and
                // new identifier, the rest as the old identifier. Example: 5 unreadable records
                // with 3 updated give 3 pairs, 2 identifiers and a return of 3.
                if (converted == null) unconverted.add(record.identifier) else conversions.add(record.identifier to converted)
            }
            logRepository.saveConvertUnreadableDataLog(
                ConvertUnreadableDataLog(userIdentifier, conversionTime, ConvertUnreadableDataLogStatus.Success(conversions, unconverted))
            )
            conversions.size
        } catch (e: Exception) {
            // Failures outside the per-record block, such as reading identifiers or saving the
            // success log, get a Failure entry with the exception text before being rethrown.
            logRepository.saveConvertUnreadableDataLog(
                ConvertUnreadableDataLog(userIdentifier, conversionTime, ConvertUnreadableDataLogStatus.Failure(e.toString()))
            )
            throw e
        }
    }
}
