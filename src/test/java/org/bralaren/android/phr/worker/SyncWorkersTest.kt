package org.bralaren.android.phr.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestDriver
import org.bralaren.android.phr.ClientApplicationSyncProvider
import org.bralaren.android.phr.DataMigrationWorkerProvider
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ProviderSyncWorkerProvider
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.data.Identifier
import android.app.Activity
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.robolectric.Robolectric
import org.bralaren.android.phr.worker.exportrecords.ExportRecordsCleanupWorker
import org.bralaren.android.phr.contentprovider.exportrecords.ExportRecordsContentProvider
import org.bralaren.android.phr.sync.CreateRecordsArchiveUseCase
import org.bralaren.android.phr.ClockSyncConfigProvider
import org.bralaren.android.phr.ExportRecordsRepositoryProvider
import org.bralaren.android.phr.TimeSyncWorkerProvider
import org.bralaren.android.common.time.SynchronizedTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import org.bralaren.android.phr.sync.UpsertReadDataGroupUseCase
import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncScheduler
import android.content.pm.PackageInfo
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.ConnectedAppAuditWorkerProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.robolectric.Shadows.shadowOf
import stubs.ntp.NtpServer
import java.util.zip.ZipInputStream
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.supportbackend.SupportBackendServer.Directory

/**
 * The background jobs as WorkManager runs them: each enqueued through the
 * scheduler the app builds, run by WorkManager's test driver against the support backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SyncWorkersTest {
    private val backend = TestBackend.server
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Created in setup and passed to every runWork call.
     */
    private lateinit var driver: TestDriver

    @Before
    fun fresh() {
        driver = TestBackend.startTestWorkManager()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // Every test starts with the backend reporting the device as genuine.
        backend.setDeviceGenuine(true)
    }

    @Test
    fun providerSyncStoresTheDirectoryAndLogsTheSync() {
        // A fixed id, so the synced provider can be read back by it.
        val id = "00000000-0000-0000-0000-0000000000c1"
        backend.put(Directory.PROVIDERS, providerJson(id, "Provider c", "https://fhir.example/c", "dstu2"))
        // Builds the scheduler and starts it, which enqueues the periodic provider sync.
        ProviderSyncWorkerProvider(app)().start()

        // The block returns null until the log exists; its result is used as non-null, so the sync
        // must have written a log.
        val log = TestBackend.runWork(driver, TestBackend.uniqueWorkId("periodic_provider_sync_work")) {
            app.logRepository.getLatestProvidersSyncLog()
        }
        assertEquals("success", log.statusString)
        assertEquals("Provider c", TestBackend.runOffMain { app.smartDataProviderRepository.getDataProvider(Identifier.parse(id))?.name })
    }

    @Test
    fun clientApplicationSyncStoresTheDirectoryAndLogsTheSync() {
        val uuid = "00000000-0000-0000-0000-0000000000a1"
        backend.put(Directory.APPS, """
            {"uuid":"$uuid","organization":"Org","package_name":"com.example.reader","name":"Reader",
             "usage_description":"reads","created_date_time":"2021-01-01T00:00:00Z",
             "modified_date_time":"2021-02-01T00:00:00Z","state":"EN","redirect_uris":["https://reader.example/cb"],
             "permission_scopes":[],"preferred_providers":null,"enabled_for_seamless_interapp_onboarding":false,
             "allowed_request_provider_refresh":false}""")
        ClientApplicationSyncProvider(app)().start()

        val log = TestBackend.runWork(driver, TestBackend.uniqueWorkId("periodic_client_application_sync_work")) {
            app.logRepository.getLatestClientApplicationsSyncLog()
        }
        assertEquals("success", log.statusString)
        // The log lists exactly the one application put in the directory.
        assertEquals(listOf(uuid), log.clientApplicationIdentifiers?.map { it.toString() })
    }

    @Test
    fun dataMigrationRunsOnceAndIsLogged() {
        val scheduler = DataMigrationWorkerProvider(app)()
        // Enqueued and run twice; both runs succeed, but only one migration log is written.
        repeat(2) {
            scheduler.enqueueImmediateDataMigration()
            val state = TestBackend.runWork(driver, TestBackend.uniqueWorkId("immediate_data_migration_work")) {
                // single() fails unless exactly one work info exists for the unique name; null is
                // returned until it has finished.
                WorkManager.getInstance(app).getWorkInfosForUniqueWork("immediate_data_migration_work").get()
                    .single().state.takeIf { it.isFinished }
            }
            assertEquals(WorkInfo.State.SUCCEEDED, state)
        }
        val logs = TestBackend.runOffMain { app.logRepository.getDataMigrationLogs("unreadable_record_reason_cleanup") }
        // A missing log list gives null, which also fails the comparison with 1.
        assertEquals(1, logs?.size)
    }

    @Test
    fun theMigrationsAskedForAtUnlockRunWhileTheStartsMigrationIsUnfinished() {
        val scheduler = DataMigrationWorkerProvider(app)()
        // The start asks for the normal migration, the first unlock for the forced one right after.
        scheduler.enqueueImmediateDataMigration()
        // Enqueued right after the immediate migration, before it has run.
        scheduler.enqueueForcedDataMigration()
        // Waits for the forced migration's log, then requires exactly one entry.
        val logs = TestBackend.await { app.logRepository.getDataMigrationLogs("entered_in_error_cleanup")?.takeIf { it.isNotEmpty() } }
        assertEquals(1, logs.size)
    }

    @Test
    fun theAppsStartSchedulesTheIssuerAndVaccineSyncsAndTheVaccineSyncIsLogged() {
        backend.put(Directory.ISSUERS, """
            {"id":"00000000-0000-0000-0000-0000000000b1","name":"Issuer b","created_date_time":"2021-01-01T00:00:00Z",
             "modified_date_time":"2021-02-01T00:00:00Z","active":true,"identities":["https://issuer.example/b"]}""")
        backend.put(Directory.VACCINES, """{"cvx_code":207,"vaccine_group_name":"COVID-19"}""")
        // The schedulers are only built, not started; creating the view model below is what runs
        // them.
        ProviderSyncWorkerProvider(app)()
        TimeSyncWorkerProvider(app)()
        // The trigger: MainActivity's view model runs all syncs as it is made.
        Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory().create(MainActivityViewModel::class.java)

        val names = TestBackend.runWork(driver, TestBackend.uniqueWorkId("periodic_issuer_sync_work")) {
            // first() takes the issuers the flow currently emits; an empty list counts as not yet
            // synced.
            app.issuerDao.observeIssuers().first().map { it.issuer.name }.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf("Issuer b"), names)
        val log = TestBackend.runWork(driver, TestBackend.uniqueWorkId("periodic_vaccine_sync_work")) { app.vaccineSyncLog.getLatestSuccessful() }
        // Exactly one vaccine synced, looked up below by its cvx code.
        assertEquals(1, log.vaccineIdentifiers?.size)
        assertEquals("COVID-19", TestBackend.runOffMain { app.vaccineRepository.getVaccine(207)?.vaccineGroup })
        TestBackend.uniqueWorkId("periodic_remote_config_sync_work")
    }

    @Test
    fun remoteConfigSyncScheduledWithTheClockSyncStoresTheConfig() {
        backend.setRemoteConfig("""{"android_min_app_version":"0.1.0","ntp_server_pool_host":"127.0.0.9"}""")
        // The finally block clears the remote config even if an assertion fails.
        try {
            TimeSyncWorkerProvider(app)().start()

            val host = TestBackend.runWork(driver, TestBackend.uniqueWorkId("periodic_remote_config_sync_work")) { app.remoteConfigRepository.getRemoteConfig()?.ntpServerHostPool }
            assertEquals("127.0.0.9", host)
            // The trusted clock asks the NTP host the remote config names.
            assertEquals("127.0.0.9", TestBackend.runOffMain { ClockSyncConfigProvider().getConfig().ntpServerHost })
        } finally {
            backend.setRemoteConfig(null)
        }
    }

    @Test
    fun clockSyncSetsTheTrustedClockFromTheNtpServerTheSettingNames() {
        // Two hours in milliseconds: 2 × 3,600,000.
        val twoHours = 7_200_000L
        System.setProperty(ClockSyncConfigProvider.NTP_SERVER_HOST_PROPERTY, "127.0.0.5")
        try {
            NtpServer.start("127.0.0.5", twoHours).use {
                TimeSyncWorkerProvider(app)().start()
                TestBackend.runWork(driver, TestBackend.uniqueWorkId("periodic_remote_clock_sync_work")) {
                    // Passes once the trusted clock is within 2,000 ms of now plus two hours; an
                    // offset of 7,201,500 ms passes, one of 7,203,000 ms does not.
                    SynchronizedTime.getTimeOrNull()?.takeIf { abs(it.time - System.currentTimeMillis() - twoHours) < 2_000 }
                }
            }
        } finally {
            // Puts the default NTP host back and resets the trusted clock for the following tests.
            System.setProperty(ClockSyncConfigProvider.NTP_SERVER_HOST_PROPERTY, TestBackend.NTP_HOST)
            TestBackend.resetTrustedClock()
        }
    }

    @Test
    fun exportedArchiveIsServedToAReaderUntilTheCleanupWorkerClearsIt() {
        val user = onboardUser(app)
        ExportRecordsRepositoryProvider(app)()
        // The user has no records, so the archive holds no entries.
        TestBackend.runOffMain { CreateRecordsArchiveUseCase(app.fhirRecordsDataSourceRepository, app.exportRecordsRepository)(user.identifier) }
        TestBackend.installProvider(ExportRecordsContentProvider::class.java, "org.bralaren.android.phr.exportrecordsprovider")
        val uri = ExportRecordsContentProvider.getContentUri()

        val archive = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // An empty ZIP is still its 22-byte end-of-central-directory record, so the archive must
        // be at least that long and have no first entry.
        assertEquals(true, archive.size >= 22 && ZipInputStream(archive.inputStream()).nextEntry == null)

        // The cleanup work is found by the worker's class name as tag; single() requires exactly
        // one.
        val cleanup = WorkManager.getInstance(app).getWorkInfosByTag(ExportRecordsCleanupWorker::class.java.name).get().single()
        TestBackend.runWork(driver, cleanup.id) { WorkManager.getInstance(app).getWorkInfoById(cleanup.id).get()?.state?.takeIf { it.isFinished } }
        // After cleanup the provider answers the query with null.
        assertNull(app.contentResolver.query(uri, null, null, null, null))
    }

    @Test
    fun connectedAppAuditClosesTheConnectionOfAnUninstalledAppOnly() {
        val user = onboardUser(app)
        // Only the second package is installed; the first one's app counts as uninstalled.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.kept" })
        // Each app gets its own active read data group and a connection over it, with fresh
        // signing and encryption keysets.
        val groups = listOf("com.example.gone", "com.example.kept").map { appId ->
            TestBackend.runOffMain {
                val group = app.dataGroupRepository.createReadDataGroup(
                    app.dataGroupManager.getRootReadDataGroupPrivateKeysetHandle(),
                    CryptoHelpers.generateAes256GcmKeysetHandle().publicKeysetHandle, user.identifier,
                    null, null, null, null, null, null, null, ReadDataGroup.State.active, false)
                val signing = CryptoHelpers.generateEcdsaKeysetHandle()
                val encryption = CryptoHelpers.generateAes256GcmKeysetHandle()
                app.interappRepository.createConnection(appId, user.identifier, group, Identifier.createRandom(),
                    signing.publicKeysetHandle, encryption.publicKeysetHandle, signing, encryption)
                group
            }
        }
        ConnectedAppAuditWorkerProvider(app)().enqueue()

        TestBackend.runWork(driver, TestBackend.uniqueWorkId("immediate_connected_app_audit_work")) {
            // Waits until the uninstalled app's group is gone.
            true.takeIf { app.dataGroupRepository.getReadDataGroupById(groups[0]) == null }
        }
        // The installed app's group is still there, with the same identifier.
        assertEquals(groups[1], TestBackend.runOffMain { app.dataGroupRepository.getReadDataGroupById(groups[1])?.identifier })
    }

    @Test
    fun readDataGroupSyncRebuildsAChangedGroupAndLogsIt() {
        val user = onboardUser(app)
        val upsert = UpsertReadDataGroupUseCase(app.dataGroupRepository, app.dataGroupManager)
        val keyset = CryptoHelpers.generateAes256GcmKeysetHandle().publicKeysetHandle
        val group = TestBackend.runOffMain {
            // Creates the group, then upserts it again with the created identifier, so the second
            // call changes an existing group.
            val created = upsert(user.identifier, null, keyset, emptySet(), ReadDataGroup.State.active)
            // delay(5) puts a few milliseconds between the creation, the update and the sync.
            delay(5)
            upsert(user.identifier, created, keyset, emptySet(), ReadDataGroup.State.active).also { delay(5) }
        }
        // The app's scheduler leaves a changed group alone for five minutes; this one does not wait.
        ReadDataGroupSyncScheduler(app, 1, 0L).enqueueSync()

        val log = TestBackend.runWork(driver, TestBackend.uniqueWorkId("read_data_group_sync_work")) {
            // Waits for the first sync log for this group, then checks that it reports success.
            app.logRepository.getReadDataGroupSyncLogs(group).firstOrNull()
        }
        assertEquals(true, log.didSucceed)
    }
}
