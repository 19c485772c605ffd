/*
 * Picks which data groups need syncing and records the outcome of each sync attempt.
 * getReadDataGroupsRequiringSync reads every group on the IO dispatcher and drops root groups. It
 * then keeps only groups that are older than a minimum time, were edited after being added, and
 * have fewer successful syncs since that edit than a limit. logSync builds a timestamped log
 * record for one attempt, and syncDataGroup passes a group to the sync use case. The
 * callback-style readers and writers become suspend calls by receiving the coroutine's
 * continuation directly.
 */
package org.bralaren.android.phr.worker.readdatagroupsync

import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog
import org.bralaren.android.phr.sync.DataGroupReader
import org.bralaren.android.phr.sync.ReadDataGroupSyncLogDeleter
import org.bralaren.android.phr.sync.ReadDataGroupSyncLogQuery
import org.bralaren.android.phr.sync.SyncReadDataGroupUseCase
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ReadDataGroupSyncWorkerModel(
    private val syncReadDataGroupUseCase: SyncReadDataGroupUseCase,
    private val insertReadDataGroupSyncLogUseCase: ReadDataGroupSyncLogDeleter,
    private val getReadDataGroupSyncLogsUseCase: ReadDataGroupSyncLogQuery,
    private val getReadDataGroupsUseCase: DataGroupReader,
    private val ioDispatcher: CoroutineDispatcher
): WorkerModel() {
    suspend fun logSync(readDataGroup: ReadDataGroup, didSuceed: Boolean) {
        // Each record gets a fresh random UUID and the current time, and is tied to the group and
        // its user.
        val log = ReadDataGroupSyncLog(
                identifier = UUID.randomUUID().toString(),
                userId = readDataGroup.userId,
                syncTime = Date(),
                readDataGroupIdentifier = readDataGroup.identifier,
                didSucceed = didSuceed
            )
        suspendCoroutineUninterceptedOrReturn<Unit> { insertReadDataGroupSyncLogUseCase.deleteSyncLog(log, it) }
    }

    suspend fun getReadDataGroupsRequiringSync(maxSyncCount: Int, minTimeSinceLastSucces: Long): List<ReadDataGroup> {
        return withContext(ioDispatcher) {
            // Get all non-root ReadDataGroups
            val groups = suspendCoroutineUninterceptedOrReturn<List<ReadDataGroup>> {
                getReadDataGroupsUseCase.readAllDataGroups(it)
            }.filter { !it.isRoot }

            // Filter on whether the group hasn't been updated within the min period to even consider syncing
            val now = Date()
            val timeDeferredGroups = groups.filter {
                // The comparison is strictly greater: with now at 10000 ms, updatedAt at 4000 and
                // a minimum of 5000, the gap of 6000 keeps the group, while a gap of exactly 5000
                // drops it.
                now.time - it.updatedAt.time > minTimeSinceLastSucces
            }

            // Don't try to sync groups that haven't had edits since they were added
            val modifiedGroups = timeDeferredGroups.filter { it.updatedAt.time > it.dateAdded.time }

            // Keep groups with fewer successful syncs since their last update than maxSyncCount
            modifiedGroups.map {
                // coroutineScope returns only once its async child finishes, so each group's logs
                // are read before the next group starts and awaitAll gets results that are already
                // complete.
                coroutineScope {
                    async {
                        val syncLogs = suspendCoroutineUninterceptedOrReturn<List<ReadDataGroupSyncLog>> { cont ->
                            getReadDataGroupSyncLogsUseCase.readSyncLogs(it.identifier, cont)
                        }
                        val recentLogs = syncLogs.filter { log ->
                            log.didSucceed && log.syncTime.time > it.updatedAt.time
                        }
                        // With maxSyncCount 2 and one success after the last update, 1 < 2 keeps
                        // the group; a maxSyncCount of 0 keeps none.
                        Pair(recentLogs.size < maxSyncCount, it)
                    }
                }
            }.awaitAll().filter { it.first }.map { it.second }
        }
    }

    suspend fun syncDataGroup(readDataGroup: ReadDataGroup) {
        return syncReadDataGroupUseCase(readDataGroup)
    }
}
