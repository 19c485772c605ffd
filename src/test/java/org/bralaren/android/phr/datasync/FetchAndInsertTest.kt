/*
 * Runs the whole fetch chain through ProviderStandIns.sync for a user authorized with a provider
 * serving a patient and three conditions in pages of two. The tests check three outcomes. First,
 * every fetched resource is stored and can be read back with the sync logged as COMPLETED. Second,
 * an expired access token is refreshed and the new one stored. Third, a refused refresh leaves the
 * provider needing auth and stores no records.
 */
package org.bralaren.android.phr.datasync

import androidx.work.ListenableWorker
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.condition
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Fetch and insert: a provider's pages fetched, cached, validated and encrypted into the write
 * data group by the fetch, insertion and completion workers, as the fetch chain runs them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class FetchAndInsertTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Set before every test by authorized() and read by each test.
     */
    private lateinit var userId: Identifier<User>

    @Before
    fun authorized() {
        // Three conditions served two to a page take at least two pages, so storing all of them
        // shows the pages are followed.
        userId = ProviderStandIns.authorizedUser(app, condition("c1", "2020-01-01"), condition("c2", "2021-01-01"), condition("c3", "2022-01-01"), pageSize = 2, fetch = false)
    }

    @Test
    fun everyPageIsStoredReadableAndTheSyncCompletes() {
        val results = ProviderStandIns.sync(app, userId)

        // One result per worker in chain order; the last one is the completion step.
        assertEquals(ListenableWorker.Result.success(), results.last())
        // The second worker's output carries data_sync_status_id, which leads to the log entry
        // that must read COMPLETED.
        val syncId = Identifier.parse<DataSyncStatus>((results[1] as ListenableWorker.Result.Success).outputData.getString("data_sync_status_id")!!)
        assertEquals(DataSyncStatus.Status.COMPLETED, TestBackend.runOffMain { app.logRepository.getDataSyncStatus(syncId) }.state)
        val stored = TestBackend.runOffMain {
            app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId)
                .mapNotNull { app.fhirRecordsDataSourceRepository.getResource(userId, it)?.idElement?.idPart }
        }
        // The patient pat-1 and conditions from every page are all stored and decrypt back to
        // their resource ids.
        assertEquals(setOf("pat-1", "c1", "c2", "c3"), stored.toSet())
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheNewOneKept() {
        // Existing tokens are made to expire, so the chain must refresh before fetching.
        ProviderStandIns.auth.expireAccessTokens()

        assertEquals(ListenableWorker.Result.success(), ProviderStandIns.sync(app, userId).last())
        val token = TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) }!!.authState.accessToken
        // The stored access token is one the auth server maps to pat-1, so the refreshed token was
        // kept.
        assertEquals("pat-1", ProviderStandIns.auth.patientOf(token))
    }

    @Test
    fun aRefusedTokenEndsTheSyncAndTheProviderNeedsAuth() {
        ProviderStandIns.auth.revokeTokens()

        // The results are not checked; only the stored auth log, records and grant are.
        ProviderStandIns.sync(app, userId)

        assertEquals(DataProviderAuthStatus.needsAuth, TestBackend.runOffMain { app.logRepository.getProviderAuthLog(providerId, userId) }?.authStatus)
        assertEquals(emptyList<Any>(), TestBackend.runOffMain { app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId) })
        // The refresh the provider refused (invalid_grant) is kept, so the stored grant is no longer taken as authorized.
        assertEquals(false, TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) }?.authState?.isAuthorized)
    }
}
