/*
 * Runs a connected app's inter-app flow from start to end under Robolectric. Setup starts the test
 * backend and resets the repository, then seeds the provider store with one patient and one
 * immunization. It onboards a user, authorizes and confirms the provider, initializes the master
 * key, and registers and connects a CallingApp to read immunizations. Each test then acts through
 * that caller and checks a visible result: a fetch job in WorkManager after a refresh, an
 * encrypted notification broadcast after a sync, or what the detail view models report after reads
 * through the content provider.
 */
package org.bralaren.android.phr.service.interapp

import android.app.Activity
import android.content.pm.PackageInfo
import androidx.work.WorkManager
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.idleUntil
import org.bralaren.android.phr.uncaughtExceptions
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.appdetail.AppDetailViewModel
import org.bralaren.android.phr.ui.appdetail.CloseConnectionViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.datafetch.FetchVCWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import java.util.Date
import kotlinx.coroutines.flow.first

/**
 * A connected app beside the user's provider: its refresh request, the new-data notification
 * after a sync, and its detail screen's data with revoking.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ConnectedAppDataTest {
    /**
     * A getter, not a stored value, so each use gets the application Robolectric set up for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * The only scope the caller is granted in setup, and the exact set the detail screen is
     * expected to report.
     */
    private val immunizations = Scope(DataType.ClinicalResource.ImmunizationsResource, Scope.Access.READ, null)
    private lateinit var caller: CallingApp
    private lateinit var userId: Identifier<User>

    @Before
    fun connectedBesideAProvider() {
        TestBackend.startHost()
        // Resetting the repository and clearing the provider store below gives each test an empty
        // start.
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // One immunization for patient pat-1 is seeded, which is why the first read in later tests
        // counts exactly 1.
        ProviderStandIns.r4.clear()
            .put(ProviderStandIns.PATIENT)
            .put("""{"resourceType":"Immunization","id":"im-1","status":"completed","patient":{"reference":"Patient/pat-1"},
                "vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"208","display":"COVID-19 vaccine"}]},
                "occurrenceDateTime":"2021-03-01"}""")
        // The returned id feeds the WorkManager unique work name and every sync call.
        userId = ProviderStandIns.providerAndUser(app, onboard = true)
        // Signs in as pat-1, the patient the seeded immunization refers to.
        ProviderStandIns.auth.signIn("pat-1")
        // The provider authorized, and confirmed by the user on the success screen.
        val (authorization, result) = ProviderStandIns.authorize(app, userId)
        // Throws here if authorization failed, so setup stops at once and no later assertion fails
        // for an unclear reason.
        result.getOrThrow()
        TestBackend.runOffMain { authorization.userVerifiedProviderAuth(userId, providerId) }
        // Runs after the provider is confirmed and before the caller connects on the next line.
        TestBackend.runOffMain { app.component.masterKeyProvider(app).initialize() }
        // Registering puts the app in the directory before connect. Connect grants only the
        // immunizations scope.
        caller = CallingApp(app).apply { register(); connect(setOf(immunizations)) }
    }

    /**
     * The nonce JWT expires 60_000 ms ahead, so it is still valid when handled. The result is a
     * pair of result code and answer bundle.
     */
    private fun refresh() = caller.send(InterappAction.REFRESH_DATASOURCES_REQUEST, "CONNECTION_JWT" to caller.connectionJwt,
        "NONCE_JWT" to caller.sign(expiration = Date(System.currentTimeMillis() + 60_000)) { claim("nonce", "refresh-1") })

    @Test
    fun aConnectedAppsRefreshRequestStartsAFetchOfTheUsersProvider() {
        val answer = refresh()

        assertEquals(InterappResultCode.RESULT_CODE_OK.resultCode, answer.first)
        // The name is built from provider and user. Exactly one entry shows the refresh queued one
        // fetch for this user's provider.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(FetchVCWorker.uniqueWorkName(providerId, userId)).get()
        assertEquals(1, work.size)
    }

    @Test
    fun anAppTheDirectoryDeniesRefreshesIsRefusedAndNothingIsFetched() {
        // Registers again with refreshAllowed = false, which changes the directory entry of an app
        // that is already connected.
        caller.register(refreshAllowed = false)

        assertEquals(InterappResultCode.RESULT_CODE_ERROR.resultCode, refresh().first)
        // An empty list shows the refused refresh queued no fetch.
        assertEquals(0, WorkManager.getInstance(app).getWorkInfosForUniqueWork(FetchVCWorker.uniqueWorkName(providerId, userId)).get().size)
    }

    @Test
    fun aSubscribedInstalledAppIsToldOfNewDataAfterASync() {
        val newData = InterappNotificationType.NEW_DATA_AVAILABLE
        // The subscription is sent as the notification code written as a string claim.
        caller.send(InterappAction.CHANGE_NOTIFICATION_SUBSCRIPTIONS, "CONNECTION_JWT" to caller.connectionJwt,
            "NOTIFICATION_SUBSCRIPTIONS_JWT" to caller.sign { claim("subscriptions", "${newData.code}") })
        // Installs the caller's package so the notification has an installed target.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = caller.appId })

        ProviderStandIns.sync(app, userId)

        // single fails if the sync sent no such broadcast or sent more than one.
        val sent = shadowOf(app).broadcastIntents.single { it.action == InterappAction.CONNECTED_INTERAPP_NOTIFICATION.actionString }
        assertEquals(caller.appId, sent.component?.packageName)
        val jwt = SignedJWT.parse(sent.getStringExtra("CONNECTED_INTERAPP_NOTIFICATION_JWT"))
        // The notification JWT must verify with the caller's chSigningKey.
        assertTrue(jwt.verify(TinkECDSAP256JWTVerifier(caller.chSigningKey)))
        // HybridDecrypt takes the decimal string of epochTimeMillis as context info. Decryption
        // only succeeds if the sender bound the same context, which ties the encrypted type to
        // that timestamp.
        val type = caller.encryptionKey.getPrimitive(HybridDecrypt::class.java).decrypt(
            Base64.decode(jwt.jwtClaimsSet.getStringClaim("notificationType")), jwt.jwtClaimsSet.getLongClaim("epochTimeMillis").toString().toByteArray())
        assertTrue(type.contentEquals(newData.toBytes()))
    }

    @Test
    fun theAppsDetailShowsItsGrantedTypesAndDaysOfAccessUntilRevoked() {
        ProviderStandIns.sync(app, userId)
        // dataQuery builds the query URI and signedToken signs it with the caller's key.
        val uri = caller.signedToken(caller.dataQuery(DataType.ClinicalResource.ImmunizationsResource))
        val read = TestBackend.runOffMain { app.contentResolver.query(uri, null, null, null, null)!!.count }
        assertEquals(1, read)
        val factory = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory()

        // Waits until access events are present, because they arrive after the detail data first
        // loads.
        val detail = factory.create(AppDetailViewModel::class.java).apply { load(caller.appId) }.getDetailData()
            .awaitValue { it.dataAccessEvents.isNotEmpty() }
        assertEquals(setOf(immunizations), detail.scopes)
        // One access event, dated today, with 1 record: the read just above.
        assertEquals(listOf(LocalDate.now() to 1), detail.dataAccessEvents.map { it.date to it.numRecords })

        val closing = factory.create(CloseConnectionViewModel::class.java).apply { load(caller.appId) }
        // The cast throws if the connection is not Existing.
        TestBackend.runOffMain { closing.closeConnection((detail.connectionType as ConnectionType.Existing).conn) }
        assertTrue(closing.getDetailData().awaitValue { it.connectionType is ConnectionType.Revoked }.connectionType is ConnectionType.Revoked)
    }

    @Test
    fun theAppsDetailStoppedForMoreThanFiveSecondsKeepsUpdatingWhenShownAgain() {
        ProviderStandIns.sync(app, userId)
        // Signs a new query on each call, because a signed query can be read only once.
        val read = {
            val uri = caller.signedToken(caller.dataQuery(DataType.ClinicalResource.ImmunizationsResource))
            TestBackend.runOffMain { app.contentResolver.query(uri, null, null, null, null)!!.count }
        }
        assertEquals(1, read())
        // Collects uncaught exceptions, so a crash in a background observer fails the final
        // assertion.
        val thrown = uncaughtExceptions()
        // The detail screen's owner, as AppDetailFragment observes with itself: stopped while "See all activity" is on top.
        val screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup()
        val detail = screen.get().getVmFactory().create(CloseConnectionViewModel::class.java).apply { load(caller.appId) }.getDetailData()
        var shown = listOf<Int>()
        // The activity is the lifecycle owner, so the observer gets no updates while the activity
        // is stopped.
        detail.observe(screen.get()) { info -> shown = info.dataAccessEvents.map { it.numRecords } }
        assertTrue(idleUntil { shown == listOf(1) })

        screen.pause().stop()
        // The screen stays stopped for 6_000 ms, more than the five seconds in the test name,
        // before it is started again.
        Screens.idle(6_000)
        screen.start().resume()
        // Adds a second immunization, so the next sync leaves the provider with two records.
        ProviderStandIns.r4.put("""{"resourceType":"Immunization","id":"im-2","status":"completed","patient":{"reference":"Patient/pat-1"},
            "vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"208","display":"COVID-19 vaccine"}]},"occurrenceDateTime":"2021-04-01"}""")
        ProviderStandIns.sync(app, userId)
        assertEquals(2, read())

        // The list shown changes from [1] to [2], so the observer got the later read after the
        // restart.
        assertTrue(idleUntil { shown == listOf(2) })
        assertEquals(emptyList<Throwable>(), thrown.toList())
    }
}
