/*
 * Stores cached data-sync entries as FHIR records. Each entry's bytes are parsed as JSON with a
 * context for the entry's FHIR version, and the parsed resource is turned into an insertion plan
 * by the records repository. All plans are built concurrently, one cache-state update is derived
 * from each plan, and the plans go to insertPlans with a callback that writes those updates to the
 * log repository.
 */
package org.bralaren.android.phr.datasync

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository.InsertionPlan
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry
import org.bralaren.android.phr.data.user.User

class InsertCachedResourcesUseCase(
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val fhirContextFactory: FHIRContextFactory,
    private val dataGroupRepository: DataGroupRepository,
    private val logRepository: LogRepository,
) {
    suspend fun insertionPlanForCacheEntry(
        entry: DataSyncCacheEntry,
        provider: DataProvider,
        identifier: Identifier<User>,
    ): InsertionPlan {
        val fhirContext = fhirContextFactory.getContextForVersion(entry.fhirVersion)
        val byteInputStream = entry.data.inputStream()
        val resource = fhirContext.newJsonParser().parseResource(byteInputStream)
        // Enum valueOf throws IllegalArgumentException when dataTypeString matches no constant
        // name, which fails this plan and, through invoke's coroutineScope, the whole batch.
        val recordType = FHIRRecordType.valueOf(entry.dataTypeString)
        // The entry's own bytes and digest travel with the parsed resource rather than being
        // recomputed from it.
        return fhirRecordsDataStoreRepository.planInsertion(
            ResourceWithDataAndDigest(
                resource = resource,
                data = entry.data,
                digest = entry.digest
            ),
            recordType,
            entry.fetchTime,
            provider,
            identifier,
            entry.isContained,
            false
        )
    }

    suspend operator fun invoke(
        entries: List<DataSyncCacheEntry>,
        provider: DataProvider,
        identifier: Identifier<User>,
    ) {
        val dataGroupState = dataGroupRepository.getReadDataGroupState()
        // One plan per cache entry, computed concurrently.
        val insertionPlans = coroutineScope {
            entries.map { entry ->
                async {
                    val plan = insertionPlanForCacheEntry(
                        entry,
                        provider,
                        identifier
                    )
                    // Each plan is paired with the cache entry's identifier, and awaitAll keeps
                    // input order, so each result lines up with its entry.
                    entry.identifier to plan
                }
            }.awaitAll()
        }
        val updates = insertionPlans.map { pair ->
            val plan = pair.second
            // Being an expression, the when must cover every plan kind; for example, an Unreadable
            // plan yields INSERTED_UNREADABLE with the unreadable record's identifier, and
            // InsertionNotNeeded logs no record identifier.
            when (plan) {
                is InsertionPlan.Readable -> {
                    LogRepository.DataSyncCacheEntryStateUpdate(
                        identifier = pair.first,
                        recordIdentifier = plan.encryptedRecordWithProxies.encryptedFHIRRRecord.identifier,
                        state = DataSyncCacheEntry.Status.INSERTED_READABLE,
                    )
                }

                is InsertionPlan.Unreadable -> {
                    LogRepository.DataSyncCacheEntryStateUpdate(
                        identifier = pair.first,
                        recordIdentifier = plan.unreadableRecordWithProxies.encryptedUnreadableFHIRRRecord.identifier,
                        state = DataSyncCacheEntry.Status.INSERTED_UNREADABLE,
                    )
                }

                is InsertionPlan.InsertionNotNeeded -> {
                    LogRepository.DataSyncCacheEntryStateUpdate(
                        identifier = pair.first,
                        recordIdentifier = null,
                        state = DataSyncCacheEntry.Status.INSERTION_NOT_NEEDED,
                    )
                }
            }
        }
        // The log write is wrapped in a suspend block and handed to insertPlans, so when it runs
        // is decided there, not here.
        val onInsert: suspend () -> Unit = {
            logRepository.updateDataSyncCacheEntryStates(updates)
        }
        fhirRecordsDataStoreRepository.insertPlans(
            plans = insertionPlans.map { it.second },
            block = onInsert,
            readState = dataGroupState
        )
    }
}
