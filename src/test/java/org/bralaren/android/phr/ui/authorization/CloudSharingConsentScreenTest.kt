/*
 * Hosts CloudSharingConsentFragment in a bare AppCompatActivity for a site saved as Heart Study.
 * The cloud storage URL, client id and client secret are set as system properties pointing at a
 * local storage server. Allowing and confirming the dialog enqueues a
 * CloudStorageServiceAuthorizationWorker. The test finds that worker by tag and runs it with the
 * WorkManager test driver until the partner connection is active and the server has one user.
 * Cancelling must leave a refused consent, no connection and no registered users.
 */
package org.bralaren.android.phr.ui.authorization

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.work.WorkManager
import androidx.work.testing.TestDriver
import com.instacart.library.truetime.TrueTime
import java.util.Date
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.dataprovider.SiteListEntry
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.idleUntil
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.ui.Screens.texts
import org.bralaren.android.phr.ui.authorization.fragments.CloudSharingConsentFragment
import org.bralaren.android.phr.worker.cloudsharing.CloudStorageServiceAuthorizationWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudStorageServer

/**
 * The cloud-sharing consent screen, hosted in an activity since no screen of the first commit
 * leads to it: a site asks to share the user's readings through its cloud storage partner.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CloudSharingConsentScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * The server is started with the same client id and secret that fresh also sets as system
     * properties.
     */
    private val cloud = CloudStorageServer.start("phr-cloud", "cloud-secret")
    private val site = Identifier.createRandom<Site>()
    /**
     * The partner identifier is parsed from the site's own string, so partner and site share one
     * id, and consent and connection are looked up by it.
     */
    private val partner = Identifier.parse<CloudSharingPartner>(site.toString())
    private lateinit var driver: TestDriver
    private lateinit var user: Identifier<User>

    @Before
    fun fresh() {
        // The test WorkManager's driver is kept for runWork in the allowing test.
        driver = TestBackend.startTestWorkManager()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // TrueTime is initialized only if no earlier test in the process has already done so.
        if (!TrueTime.isInitialized()) TestBackend.resetTrustedClock()
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_URL_PROPERTY, cloud.baseUrl())
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_ID_PROPERTY, "phr-cloud")
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_SECRET_PROPERTY, "cloud-secret")
        user = onboardUser(app).identifier
        TestBackend.runOffMain {
            // The saved site's name, Heart Study, is what the consent screen is expected to show.
            app.smartDataProviderRepository.saveSite(SiteListEntry(site, emptyList(), Date(), Date(), null, null, "Heart Study", null, null, emptyList(), true))
        }
    }

    @After
    fun stop() {
        cloud.close()
        listOf(ServiceLocatorImpl.CLOUD_STORAGE_URL_PROPERTY, ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_ID_PROPERTY,
            ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_SECRET_PROPERTY).forEach { System.clearProperty(it) }
    }

    /** The consent screen for the site, its rows shown. */
    private fun consentScreen(): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = CloudSharingConsentFragment().apply { arguments = bundleOf("siteId" to site.toString()) }
        // commitNow attaches the fragment at once, so requireView works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // A NavController is set on the fragment's view so that navigation lookups from the screen
        // find one.
        Navigation.setViewNavController(screen.requireView(), NavController(activity))
        // The screen counts as ready once it shows exactly two buttons; allow and cancel are the
        // ones the tests press.
        assertTrue(idleUntil { buttons(screen.requireView()).size == 2 })
        return screen.requireView()
    }

    /**
     * Collects buttons depth-first in child order; views that are neither a Button nor a ViewGroup
     * add nothing.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * single fails if no button, or more than one, shows the text of the given string resource.
     */
    private fun View.press(text: Int) = buttons(this).single { it.text == app.getString(text) }.performClick()

    @Test
    fun allowingRegistersTheUserWithThePartnersStorageAndKeepsTheConnection() {
        val screen = consentScreen()
        assertTrue(texts(screen).containsAll(listOf("Heart Study", app.getString(R.string.site_consent_blood_pressure))))

        screen.press(R.string.ehr_detail_consent_allow)
        // Allowing opens a dialog, and its positive button confirms the choice.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive_button).performClick()

        // Waits until exactly one work item tagged with the worker's class name exists and takes
        // its id; singleOrNull gives null while there are none or several.
        val authorization = TestBackend.await {
            WorkManager.getInstance(app).getWorkInfosByTag(CloudStorageServiceAuthorizationWorker::class.java.name).get().singleOrNull()?.id
        }
        // Runs that work through the driver until the user's connection to the partner reaches
        // ACTIVE.
        TestBackend.runWork(driver, authorization) {
            app.cloudStorageRepository.getCloudConnection(partner, user)?.takeIf { it.state == CloudConnectionState.ACTIVE }
        }
        // The storage server must now hold exactly one registered user.
        assertEquals(1, cloud.users().size)
    }

    @Test
    fun cancellingKeepsTheRefusalAndNoConnection() {
        consentScreen().press(R.string.action_cancel)

        // Waits until a consent record exists for this user and partner; its consented flag must
        // be false.
        val refusal = TestBackend.await { app.cloudStorageRepository.getCloudConsent(user, partner, partner.toString()) }
        assertEquals(false, refusal.consented)
        assertNull(TestBackend.runOffMain { app.cloudStorageRepository.getCloudConnection(partner, user) })
        assertTrue(cloud.users().isEmpty())
    }
}
