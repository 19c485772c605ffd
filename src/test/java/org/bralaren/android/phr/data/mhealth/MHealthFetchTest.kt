/*
 * Tests fetching readings from two mHealth providers through a vendor server that each test
 * instance starts, storing them as Open mHealth points, and sharing them with a cloud storage
 * server. Before each test, fresh starts the test WorkManager and resets repositories. It also
 * points the Omron URL property at the vendor server, makes sure the trusted clock is initialised,
 * marks the device genuine, and sets a remote config with sc and sv values. Finally it puts both
 * providers and their client secrets into the backend directories. reset undoes the config, the
 * property and the server. The helpers work in order: onboardedUser, connect, then run or the
 * fetch service, then stored to read the points back.
 */
package org.bralaren.android.phr.data.mhealth

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestDriver
import com.instacart.library.truetime.TrueTime
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodGlucoseDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodPressureDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthHeartRateDataPoint
import org.bralaren.android.phr.data.mhealth.omh.schema.TemporalRelationshipToMeal
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase
import org.bralaren.android.phr.worker.datafetch.FetchMHealthWorker
import org.bralaren.android.phr.worker.datafetch.FetchService
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.ui.authorization.CloudSharingConsentViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.cloudsharing.CloudSharingSyncWorker
import org.bralaren.android.phr.worker.cloudsharing.CloudStorageServiceAuthorizationWorker
import stubs.cloud.CloudStorageServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.mhealth.MHealthServer
import stubs.supportbackend.SupportBackendServer.Directory
import java.util.Date
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * mHealth fetch: iHealth and Omron readings fetched through their shims from the stand-in, mapped
 * to Open mHealth and stored; cloud sharing of those records with a partner's cloud storage stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MHealthFetchTest {
    private val backend = TestBackend.server
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * A new vendor server per test instance; reset closes it.
     */
    private val vendor = MHealthServer.start()
    private val ihealth: Identifier<DataProvider> = Identifier.parse("00000000-0000-0000-0000-00000000a011")
    private val omron: Identifier<DataProvider> = Identifier.parse("00000000-0000-0000-0000-00000000a012")
    private val day = 1_700_000_000L
    /**
     * Set in fresh before every test; run and the scheduling test drive work through it.
     */
    private lateinit var driver: TestDriver

    @Before
    fun fresh() {
        // The test WorkManager has to be in place before anything enqueues work.
        driver = TestBackend.startTestWorkManager()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        System.setProperty(ServiceLocatorImpl.OMRON_API_URL_PROPERTY, vendor.omronMeasurementUrl())
        // Resets the trusted clock only if TrueTime is not yet initialised, so a clock an earlier
        // test set up is kept.
        if (!TrueTime.isInitialized()) TestBackend.resetTrustedClock()
        backend.setDeviceGenuine(true)
        // The sc value and the per-scope sv values that the iHealth shim needs. The Omron test
        // later removes them to show the fetch fails without them.
        backend.setRemoteConfig("""{"additional_config":{"sc":"sc-1","sv":{"OpenApiBP":"sv-bp","OpenApiBG":"sv-bg","OpenApiHR":"sv-hr","OpenApiUserInfo":"sv-u"}}}""")
        // Both providers use the vendor server's iHealth base URL. Each client id is phr-<type>,
        // matching its client secret entry.
        for ((id, type) in listOf(ihealth to "IHEALTH", omron to "OMRON")) {
            backend.put(Directory.PROVIDERS, providerJson("$id", type, vendor.ihealthBaseUrl(), type, "phr-$type", "OpenApiBP OpenApiBG", false))
            backend.put(Directory.CLIENT_SECRETS, """{"identifier":"$id","client_id":"phr-$type","client_secret":"secret-$type"}""")
        }
    }

    @After
    fun reset() {
        backend.setRemoteConfig(null)
        System.clearProperty(ServiceLocatorImpl.OMRON_API_URL_PROPERTY)
        vendor.close()
    }

    @Test
    fun theWorkerFetchesIHealthReadingsWithARefreshedTokenAndStoresThemAsOpenMHealth() {
        val user = onboardedUser()
        // expiresAt = 0 stores an access token that has already expired, so the worker has to
        // refresh it before fetching.
        connect(user, ihealth, "ih-user", vendor.issueToken("ih-user"), expiresAt = 0)
        vendor.addBloodPressure("ih-user", day, 128, 84, 71)
        vendor.useTimeZone("0000") // a UTC reading's zone as iHealth may give it, unsigned
        vendor.addBloodGlucose("ih-user", day + 60, 104, "Before_breakfast")

        // Enqueues the request and fails unless it finishes as SUCCEEDED.
        run(FetchMHealthWorker.createRequest(ihealth, user))

        // Points are keyed by data type. One blood pressure reading gives both a blood pressure
        // point and a heart rate point.
        val points = stored(user)
        val bp = points.getValue(MHealthDataType.BLOOD_PRESSURE) as OpenMHealthBloodPressureDataPoint
        assertEquals(128 to 84, bp.body.systolicBloodPressure.value to bp.body.diastolicBloodPressure.value)
        // The heart rate comes from the third value of the blood pressure reading added above
        // (71).
        assertEquals(71, (points.getValue(MHealthDataType.HEART_RATE) as OpenMHealthHeartRateDataPoint).body.heartRate.value)
        val bg = points.getValue(MHealthDataType.BLOOD_GLUCOSE) as OpenMHealthBloodGlucoseDataPoint
        assertEquals(104, bg.body.openMHealthBloodGlucoseValue.value)
        // The vendor's Before_breakfast comes out as the Open mHealth text "before breakfast".
        assertEquals("before breakfast", bg.body.temporalRelationshipToMeal)
    }

    @Test
    fun aMealTimingReadsAndWritesAsItsOpenMHealthText() {
        // The JSON form includes the quotes, so decoding and encoding both work on a JSON string
        // literal.
        val json = "\"before breakfast\""
        assertEquals(TemporalRelationshipToMeal.BEFORE_BREAKFAST, Json.decodeFromString<TemporalRelationshipToMeal>(json))
        assertEquals(json, Json.encodeToString(TemporalRelationshipToMeal.BEFORE_BREAKFAST))
    }

    @Test
    fun connectingAnMHealthSourceHasTheFetchManagerScheduleItsFetch() {
        val user = onboardedUser()
        // The token is valid for an hour (3_600_000 ms), so this fetch needs no refresh.
        connect(user, omron, "om-user", vendor.issueToken("om-user"), expiresAt = System.currentTimeMillis() + 3_600_000)
        vendor.addBloodPressure("om-user", day, 135, 88, 70)
        // The fetch manager is started before the auth log turns active, so the scheduling comes
        // from that change.
        app.dataFetchWorker.start()
        // As the sign-in leaves it: the source's auth log turns active.
        TestBackend.runOffMain { app.logRepository.saveProviderAuthLog(ProviderAuthLog(omron, user, Date(), DataProviderAuthStatus.active, "success", null)) }

        // The unique work name is derived from the provider and the user, so it finds only this
        // source's fetch.
        val name = FetchMHealthWorker.createWorkName(omron, user)
        // Drives the periodic fetch work until a single unique work for this source appears, and
        // keeps its id.
        val fetch = TestBackend.runWork(driver, TestBackend.awaitUniqueWorkId("periodic_fetch_work")) {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().singleOrNull()?.id
        }
        // Then drives that fetch until the user has stored records.
        TestBackend.runWork(driver, fetch) { ServiceLocatorImpl.instance.getMHealthDataSourceRepository(app).getUserRecords(user).ifEmpty { null } }
        val bp = stored(user).getValue(MHealthDataType.BLOOD_PRESSURE) as OpenMHealthBloodPressureDataPoint
        assertEquals(135 to 88, bp.body.systolicBloodPressure.value to bp.body.diastolicBloodPressure.value)
    }

    @Test
    fun omronReadingsComeFromTheSetURLAndABadOrUnconfiguredAnswerEndsTheFetch() {
        val user = onboardedUser()
        connect(user, omron, "om-user", vendor.issueToken("om-user"), expiresAt = System.currentTimeMillis() + 3_600_000)
        vendor.addBloodPressure("om-user", day, 141, 92, 66)
        // Uses the fetch service directly, so its thrown errors can be inspected.
        val service = ServiceLocatorImpl.instance.getMHealthFetchService(app)

        TestBackend.runOffMain { service.fetch(user, omron, app) }
        val bp = stored(user).getValue(MHealthDataType.BLOOD_PRESSURE) as OpenMHealthBloodPressureDataPoint
        assertEquals(141 to 92, bp.body.systolicBloodPressure.value to bp.body.diastolicBloodPressure.value)

        // The vendor server gives this answer to the next call only. It must end the fetch as a
        // Terminal error caused by HTTPServiceException.
        vendor.answerNextWith("""{"status":0}""")
        val bad = TestBackend.runOffMain { runCatching { service.fetch(user, omron, app) }.exceptionOrNull() }
        assertTrue(bad is FetchService.Errors.Terminal && bad.cause is HTTPServiceException)

        // iHealth without its sc/sv in remote config
        backend.setRemoteConfig("""{"android_min_app_version":"0.1.0"}""")
        connect(user, ihealth, "ih-user", vendor.issueToken("ih-user"), expiresAt = System.currentTimeMillis() + 3_600_000)
        // The config is synced first so the fetch sees the config without sc/sv. The missing shim
        // configuration is then reported as Terminal.
        val unconfigured = TestBackend.runOffMain { app.remoteConfigRepository.syncConfig(); runCatching { service.fetch(user, ihealth, app) }.exceptionOrNull() }
        assertTrue(unconfigured is FetchService.Errors.Terminal && unconfigured.cause is MHealthShimError.ShimConfigurationMissingFromRemoteConfig)
    }

    @Test
    fun allowedCloudSharingRegistersTheConnectionAndUploadsTheConsentedReadingsAlone() {
        // The server accepts the client id and secret that the properties below hand to the app;
        // the properties are set before the repository is taken from the locator.
        val cloud = CloudStorageServer.start("phr-cloud", "cloud-secret")
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_URL_PROPERTY, cloud.baseUrl())
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_ID_PROPERTY, "phr-cloud")
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_SECRET_PROPERTY, "cloud-secret")
        // The finally block closes the server and clears the three properties even when an
        // assertion fails.
        try {
            val user = onboardedUser()
            connect(user, ihealth, "ih-user", vendor.issueToken("ih-user"), expiresAt = 0)
            vendor.addBloodPressure("ih-user", day, 120, 80, 60)
            vendor.addBloodGlucose("ih-user", day + 60, 104, "Before_breakfast")
            run(FetchMHealthWorker.createRequest(ihealth, user))
            val repository = ServiceLocatorImpl.instance.cloudStorageRepository(app)
            val partner = Identifier.createRandom<CloudSharingPartner>()
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // Grants consent for a new partner and ignores the callback. The authorization worker
            // is then looked up by tag.
            ViewModelProvider(activity, activity.getVmFactory())[CloudSharingConsentViewModel::class.java].updateConsent(partner, true) {}

            // Waits until exactly one work is tagged with the worker's class name and returns its
            // id.
            val work = { type: Class<*> -> TestBackend.await { WorkManager.getInstance(app).getWorkInfosByTag(type.name).get().singleOrNull()?.id } }
            // Drives authorization until the connection for this partner and user is ACTIVE.
            TestBackend.runWork(driver, work(CloudStorageServiceAuthorizationWorker::class.java)) {
                repository.getCloudConnection(partner, user)?.takeIf { it.state == CloudConnectionState.ACTIVE }
            }
            val sync = work(CloudSharingSyncWorker::class.java)
            assertEquals(WorkInfo.State.SUCCEEDED, TestBackend.runWork(driver, sync) {
                WorkManager.getInstance(app).getWorkInfoById(sync).get()?.state?.takeIf { it.isFinished }
            })
            val records = TestBackend.runOffMain { ServiceLocatorImpl.instance.getMHealthDataSourceRepository(app).getUserRecords(user) }
            assertEquals(3, records.size) // the blood pressure reading as blood pressure and as heart rate, and the glucose reading
            // The uploaded keys must equal the ids of the non-glucose records, so the glucose
            // record is never uploaded.
            assertEquals(records.filter { it.mHealthDataType != MHealthDataType.BLOOD_GLUCOSE }.map { "${it.identifier}" }.toSet(),
                cloud.uploaded(cloud.users().single(), "records").keys)

            // Disconnected at the storage (archived there): its tokens are refused, so the next check marks it expired.
            TestBackend.runOffMain { repository.deleteCloudConnection(user, partner) }
            // Running the authorization check again after the deletion is what moves the
            // connection to EXPIRED.
            run(CloudStorageServiceAuthorizationWorker.createRequest())
            assertEquals(CloudConnectionState.EXPIRED, TestBackend.runOffMain { repository.getCloudConnection(partner, user)?.state })
        } finally {
            cloud.close()
            listOf(ServiceLocatorImpl.CLOUD_STORAGE_URL_PROPERTY, ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_ID_PROPERTY,
                ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_SECRET_PROPERTY).forEach { System.clearProperty(it) }
        }
    }

    /** Runs the work as WorkManager does and checks that it succeeded. */
    private fun run(request: androidx.work.OneTimeWorkRequest) {
        // Enqueues first so the TestDriver has queued work to drive.
        WorkManager.getInstance(app).enqueue(request)
        assertEquals(WorkInfo.State.SUCCEEDED, TestBackend.runWork(driver, request.id) {
            WorkManager.getInstance(app).getWorkInfoById(request.id).get()?.state?.takeIf { it.isFinished }
        })
    }

    /** The user's records read back through the mHealth data source, as Open mHealth points by data type. */
    private fun stored(user: Identifier<User>) = TestBackend.runOffMain {
        val source = ServiceLocatorImpl.instance.getMHealthDataSourceRepository(app)
        // The !! fails if any listed record has no point. associate keeps one point per data type.
        source.getUserRecords(user).associate { it.mHealthDataType to source.getOpenMHealthDataPoint(user, it.identifier)!! }
    }

    /** The state the app keeps after the vendor's sign-in: the authorization and its token response. */
    private fun connect(user: Identifier<User>, provider: Identifier<DataProvider>, vendorUser: String, token: String, expiresAt: Long) {
        // Both vendors use this authorization endpoint under the iHealth base URL, for
        // authorization and token alike.
        val endpoint = Uri.parse("${vendor.ihealthBaseUrl()}/OAuthv2/userauthorization")
        val request = AuthorizationRequest.Builder(AuthorizationServiceConfiguration(endpoint, endpoint), "phr", "code",
            Uri.parse(ServiceLocatorImpl.OAUTH_CALLBACK_URI)).build()
        // The state is built from an authorization code, then updated with a token response. Its
        // refresh token is the access token followed by ".refresh", and the expiry is the given
        // time.
        val state = AuthState(AuthorizationResponse.Builder(request).setAuthorizationCode("code").build(), null)
        state.update(TokenResponse.Builder(TokenRequest.Builder(request.configuration, "phr").setAuthorizationCode("code")
            .setRedirectUri(request.redirectUri).build())
            .setAccessToken(token).setRefreshToken("$token.refresh").setAccessTokenExpirationTime(expiresAt).setTokenType("bearer").build(), null)
        TestBackend.runOffMain {
            // Deleting first means a second connect for the same provider and user replaces the
            // earlier state instead of adding another.
            app.smartDataProviderRepository.deleteAuthState(provider, user)
            app.smartDataProviderRepository.createAuthState(user, provider, vendorUser, state, null)
        }
    }

    /** The user as onboarding leaves it (passcode, user, data groups), with the mHealth providers synced from the directory. */
    private fun onboardedUser(): Identifier<User> {
        val user = onboardUser(app)
        TestBackend.runOffMain {
            // Syncing providers brings the mHealth providers into the app; syncing config makes
            // sc/sv available to the shims.
            SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis())
            app.remoteConfigRepository.syncConfig()
        }
        return user.identifier
    }
}
