/*
 * Storage contract for providers sync logs: it records attempts and retrieves the latest
 * successful one.
 */
package org.bralaren.android.phr.data.log.providerssync

interface ProvidersSyncLogDataSource {
    suspend fun insert(log: ProvidersSyncLog)
    suspend fun getLatestSuccessful(): ProvidersSyncLog?
}
