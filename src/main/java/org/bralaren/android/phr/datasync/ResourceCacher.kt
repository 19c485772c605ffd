/*
 * Turns fetched FHIR resources and their record types into pending cache entries for one sync.
 * cacheResources filters the resources by the since date and marks ids that name resources nested
 * in a parent from the same batch. It then serializes each resource with a digest and asks the
 * records repository whether that resource needs insertion. Entries for those that do are saved to
 * the log repository in one call and returned, and all of this work runs on the given coroutine
 * context.
 */
package org.bralaren.android.phr.datasync

import ca.uhn.fhir.context.FhirVersionEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.user.User
import timber.log.Timber
import java.util.Date
import kotlin.coroutines.CoroutineContext

class ResourceCacher(
    private val dataSourceRepository: FHIRRecordsDataStoreRepository,
    private val logRepository: LogRepository,
    private val fhirContextFactory: FHIRContextFactory,
    private val computeDispatcher: CoroutineContext = Dispatchers.Default
) {

    private fun createEntry(
        fetchStatus: Identifier<DataSyncFetchStatus>,
        syncStatus: Identifier<DataSyncStatus>,
        resource: ResourceWithDataAndDigest,
        resourceType: FHIRRecordType,
        originalFHIRStructureVersion: FhirVersionEnum,
        cursorDate: Date,
        isContained: Boolean
    ): DataSyncCacheEntry {
        // Each entry gets a fresh random identifier and stores the serialized data, the digest and
        // the record type name; it uses the given date as its cursor date and starts in PENDING
        // status.
        return DataSyncCacheEntry(
            Identifier.createRandom(),
            fetchStatus,
            syncStatus,
            resource.data,
            resource.digest,
            resourceType.name,
            originalFHIRStructureVersion,
            cursorDate,
            null,
            isContained,
            DataSyncCacheEntry.Status.PENDING
        )
    }

    suspend fun cacheResources(
        resources: List<Pair<IBaseResource, FHIRRecordType>>,
        fetchStatusIdentifier: Identifier<DataSyncFetchStatus>,
        status: DataSyncStatus,
        providerIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        date: Date,
        since: Date?
    ): List<Triple<IBaseResource, FHIRRecordType, DataSyncCacheEntry>> {
        Timber.d("caching ${resources.count()} resources")
        return withContext(computeDispatcher) {
            // With since null every resource is kept; otherwise only resources whose lastUpdated
            // is strictly after since are kept, and a resource with no meta or no lastUpdated is
            // kept as well.
            val updated = since?.let {
                val s = since
                resources.filter { r ->
                    r.first.meta?.lastUpdated?.after(s) ?: true
                }
            } ?: resources

            val updatedIds = updated.map { r -> r.first.idElement!!.idPart }

            // Ids without '#' count as parents here: for ids p1, p1#c1 and p2#c2 this list is
            // [p1], and containedIds below becomes [p1#c1] because p2 is not in the batch.
            val containedResourceIds = updatedIds.filter { !it.contains("#") }

            // ids of the form "<parent>#<local>" whose parent resource is among the updated ones
            val containedIds = updatedIds.filter {
                // Any throwable raised while checking the part before '#' makes the id count as
                // not contained.
                it.contains("#") && try {
                    containedResourceIds.contains(it.split("#")[0])
                } catch (e: Throwable) {
                    false
                }
            }

            // Each resource is serialized only once, and that same object serves both the
            // insertion check and the entry, so the stored data is exactly what was checked.
            val result = updated.map {
                val resourceWithData = ResourceWithDataAndDigest.create(it.first, fhirContextFactory)
                dataSourceRepository.needsInsertion(resourceWithData, providerIdentifier, userIdentifier, it.second, date) to
                        Triple(
                            it.first,
                            it.second,
                            resourceWithData
                        )
            }
                .filter { it.first }
                .map {
                    it.second.let { element ->
                        Triple(
                            element.first,
                            element.second,
                            createEntry(
                                fetchStatusIdentifier,
                                status.identifier,
                                element.third,
                                element.second,
                                element.first.structureFhirVersionEnum,
                                date,
                                containedIds.contains(element.third.resource.idElement!!.idPart)
                            )
                        )
                    }
                }
            // The save runs once for the whole batch, even when no resource needed insertion and
            // the list is empty.
            logRepository.saveDataSyncCacheEntries(
                status,
                result.map { it.third }
            )
            Timber.d("cached ${result.count()} resources")
            // Each returned triple keeps the original resource and its type next to the saved
            // entry, in input order.
            result
        }
    }
}
