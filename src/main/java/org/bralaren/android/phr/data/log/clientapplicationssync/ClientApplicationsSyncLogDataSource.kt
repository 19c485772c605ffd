/*
 * Contract for storing sync logs and reading the newest successful one.
 */
package org.bralaren.android.phr.data.log.clientapplicationssync

interface ClientApplicationsSyncLogDataSource {
    suspend fun insert(log: ClientApplicationsSyncLog)
    suspend fun getLatestSuccessful(): ClientApplicationsSyncLog?

}
