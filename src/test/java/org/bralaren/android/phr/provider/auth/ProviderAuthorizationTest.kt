/*
 * Runs provider authorization from start to finish and checks what it leaves behind: the outcome
 * of the grant, the patient name the view model reads, the saved auth state and the latest auth
 * log. Each test registers a provider and user with ProviderStandIns and sets how the
 * authorization server will answer, either signing a patient in or refusing. It then calls
 * ProviderStandIns.authorize, which gives back the view model and a Result. Repository reads go
 * through TestBackend.runOffMain so they stay off the main thread.
 */
package org.bralaren.android.phr.provider.auth

import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Authorizing a provider over SMART on FHIR, through ProviderAuthViewModel as its screen runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ProviderAuthorizationTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    @Before
    fun fresh() {
        TestBackend.startHost()
        // The reset comes after the host starts and before the Patient is put, so each test sees
        // only its own provider, user, tokens and logs.
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // The R4 store is cleared and given one Patient, pat-1, with family and given names. A
        // test that needs a Patient of another shape replaces it.
        ProviderStandIns.r4.clear().put("""{"resourceType":"Patient","id":"pat-1","name":[{"family":"Lovelace","given":["Ada"]}],"birthDate":"1815-12-10"}""")
    }

    @Test
    fun theGrantIsExchangedForTokensThePatientFetchedAndTheAuthStateAndLogSaved() {
        val userId = ProviderStandIns.providerAndUser(app)
        // The authorization server will grant access for pat-1, the id of the Patient in the R4
        // store, so the patient fetch after the token exchange finds it.
        ProviderStandIns.auth.signIn("pat-1")

        val (model, result) = ProviderStandIns.authorize(app, userId)

        assertEquals(true, result.getOrThrow())
        // The name is built as the given names followed by the family name.
        assertEquals("Ada Lovelace", model.getPatientResourceValues(userId, providerId)?.name)
        val state = TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) }!!
        assertEquals("pat-1", state.patientId)
        // The saved access token still maps to a patient at the authorization server, which shows
        // that what was stored is the token it issued.
        assertNotNull(ProviderStandIns.auth.patientOf(state.authState.accessToken))
        val log = TestBackend.runOffMain { app.logRepository.getProviderAuthLog(providerId, userId) }!!
        // A fresh grant is logged as needsVerification, not as active.
        assertEquals(DataProviderAuthStatus.needsVerification, log.authStatus)
    }

    @Test
    fun aPatientWithNoFamilyNameIsNamedByTheGivenNamesAlone() {
        ProviderStandIns.r4.clear().put("""{"resourceType":"Patient","id":"pat-1","name":[{"given":["Ada"]}],"birthDate":"1815-12-10"}""")
        val userId = ProviderStandIns.providerAndUser(app)
        ProviderStandIns.auth.signIn("pat-1")

        val (model, result) = ProviderStandIns.authorize(app, userId)

        assertEquals(true, result.getOrThrow())
        // With no family name, the name is the given names alone, with nothing appended.
        assertEquals("Ada", model.getPatientResourceValues(userId, providerId)?.name)
    }

    @Test
    fun aRefusedAuthorizationIsReportedAndLoggedAsNeedingAuth() {
        val userId = ProviderStandIns.providerAndUser(app)
        // The authorization server turns the user down, so no grant reaches the app.
        ProviderStandIns.auth.refuse(true)

        val (_, result) = ProviderStandIns.authorize(app, userId)

        assertTrue(result.isFailure)
        // observeProviderAuthLogs gives all of the user's logs. The first emission is taken, and
        // its last entry is the one the refusal wrote.
        val log = TestBackend.runOffMain { app.logRepository.observeProviderAuthLogs(userId).first() }.last()
        assertEquals(DataProviderAuthStatus.needsAuth, log.authStatus)
        assertEquals("failure", log.statusString)
        // A refused authorization saves no auth state.
        assertEquals(null, TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) })
    }
}
