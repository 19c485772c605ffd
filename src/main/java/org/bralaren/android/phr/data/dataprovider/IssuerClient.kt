/*
 * Keeps the local issuer directory (issuer_table with its identities) in step with the support
 * backend's issuer directory and logs each attempt in issuer_sync_log. Written from its caller
 * IssuerSyncWorker, beside the issuer tables and the provider sync it mirrors.
 */
package org.bralaren.android.phr.data.dataprovider

import android.content.Context
import java.util.Date
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.common.supportserviceclients.appattestationservice.IssuerDirectoryEntry
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.log.LogStatus
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLog
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDataSource

class IssuerClient(
    private val appAttestationServiceClient: AppAttestationServiceClient,
    private val issuerDao: IssuerDao,
    private val issuerSyncLogDataSource: IssuerSyncLogDataSource,
) {

    fun getEventLogger(): AnalyticsTracker = AnalyticsTracker

    /**
     * Fetches the issuers modified since the last successful sync (all of them the first time),
     * stores them with their identities and returns how many were stored. A failure is logged
     * and rethrown, so the worker can tell authentication and timeout errors apart.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun syncIssuers(context: Context, syncTime: Date): Int {
        return try {
            val since = issuerSyncLogDataSource.getLatestSuccessful()?.syncTime
            val entries = appAttestationServiceClient.fetchIssuers(since)
            issuerDao.insertWithIdentities(
                entries.map { it.toIssuer() },
                entries.flatMap { entry -> entry.identities.map { IssuerIdentity(it, Identifier.parse(entry.id)) } }
            )
            issuerSyncLogDataSource.insert(IssuerSyncLog(syncTime, LogStatus.Success(entries.map { it.id })))
            entries.size
        } catch (e: Throwable) {
            issuerSyncLogDataSource.insert(IssuerSyncLog(syncTime, LogStatus.Failure(e.localizedMessage ?: e.toString())))
            throw e
        }
    }
}

/** A directory issuer entry as an issuer_table row. */
fun IssuerDirectoryEntry.toIssuer(): Issuer = Issuer(
    identifier = Identifier.parse(id),
    name = name,
    createdDate = created_date_time,
    modifiedDate = modified_date_time,
    logoUri = logo_uri,
    thumbnailLogoUri = thumbnail_logo_uri,
    active = active,
)
