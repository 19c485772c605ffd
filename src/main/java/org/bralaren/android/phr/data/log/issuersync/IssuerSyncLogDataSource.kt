package org.bralaren.android.phr.data.log.issuersync

/**
 * Entry point for accessing issuer sync log data.
 */
interface IssuerSyncLogDataSource {

    /**
     * Inserts the given issuer sync log into the data source.
     *
     * @param log of type IssuerSyncLog
     *
     * @see IssuerSyncLog
     */
    suspend fun insert(log: IssuerSyncLog)

    /**
     * Get the most recent successful issuer sync log from the data source.
     */
    suspend fun getLatestSuccessful(): IssuerSyncLog?

}
