/*
 * Streams sync updates for one user and provider into an actor channel as three kinds of messages:
 * record batches, provider changes and user changes. Calling invoke starts three independent
 * coroutines in the caller's scope, each collecting one repository flow and forwarding what it
 * sees. The record coroutine builds each batch by adding related diagnostic reports and shared
 * records before sending. All three share only the channel, so how the messages interleave depends
 * on when each flow emits.
 */
package org.bralaren.android.phr.updates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.first
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase.ActorMessage
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase.ActorMessage.DataSyncMessage.ProviderUpdate
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase.ActorMessage.DataSyncMessage.UpdatesBatch
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase.ActorMessage.DataSyncMessage.UserEvent

internal class DataSyncEventsLambda(
    private val useCase: GetSingleUpdatesBatchUseCase,
    private val identifier: DataSyncEventIdentifier,
    private val channel: SendChannel<ActorMessage>
) {
    /**
     * Returns as soon as the three coroutines are started and never awaits their Deferred results,
     * so they keep running until the flows complete or the scope is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.async(Dispatchers.IO) {
            val (fromDate, toDate) = useCase.getDateRange(identifier.fetchedTime)
            val updatesFlow = useCase.fhirRecordsDataSourceRepository.getRecordsInDateRange(
                    identifier.userId,
                    identifier.providerId,
                    startDate = fromDate,
                    endDate = toDate
            )
            // Each emission of the date-range flow produces exactly one UpdatesBatch, and send
            // suspends while the channel is full, which pauses collection.
            updatesFlow.collect { records ->
                var updatedRecords = records
                // A null result skips report enrichment entirely.
                with(useCase) { updatedRecords.getUnreportedLabResults() }?.let { labResultRecords ->
                    // Add this provider's diagnostic reports that reference any of the unreported lab results
                    val labResultIds = labResultRecords.map { it.resourceIdFromProvider }.toSet()
                    // first() takes a single snapshot of reports, so later report changes do not
                    // trigger a new batch.
                    val diagnosticReports = useCase.fhirRecordsDataSourceRepository
                            .getRecordsByType(identifier.userId, arrayOf(FHIRRecordType.DiagnosticReports))
                            .first()
                    val reportsWithLabResults = diagnosticReports
                            .filter { it.providerId == identifier.providerId }
                            .filter { report -> report.referencedResourceIds?.any { labResultIds.contains(it) } ?: false }
                    updatedRecords = updatedRecords.plus(reportsWithLabResults)
                }
                // Shared ids are taken from the list after reports were added, so ids found on
                // those reports count too.
                with(useCase) { updatedRecords.getSharedIds() }?.let {
                    val sharedRecords = useCase.fhirRecordsDataSourceRepository
                            .getRecordsForProvider(
                                    userId = identifier.userId,
                                    providerIdentifier = identifier.providerId,
                                    providerResourceIds = it
                            ).first()
                    updatedRecords = updatedRecords.plus(sharedRecords.toList())
                }
                channel.send(UpdatesBatch(updatedRecords))
            }
        }
        scope.async(Dispatchers.IO) {
            val dataProviderFlow = useCase.dataProviderRepository
                    .observeDataProvider(identifier.providerId).distinctUntilChanged()
            dataProviderFlow.collect {
                channel.send(ProviderUpdate(provider = it))
            }
        }
        scope.async(Dispatchers.IO) {
            val userFlow = useCase.userRepository
                    .observeCurrentUser()
            // Users are compared only by identifier, so changes to other fields emit nothing.
            val distinctUserFlow = userFlow.distinctUntilChanged { t1, t2 ->
                t1?.identifier == t2?.identifier
            }
            // flowOn moves observation and deduplication to Dispatchers.Default, while send still
            // runs on IO.
            distinctUserFlow
                    .flowOn(Dispatchers.Default)
                    .collect {
                        channel.send(UserEvent(user = it))
                    }
        }
    }
}
