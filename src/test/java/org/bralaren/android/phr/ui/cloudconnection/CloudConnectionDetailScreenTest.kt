/*
 * Points the app's cloud storage settings at a stub storage server through system properties, set
 * as the server starts and cleared in stop(). The test seeds a consent, an active read data group
 * and a connection. It registers the user at the stub and marks the connection active, as the
 * authorization worker does. Then it hosts the detail fragment in a bare activity, with user and
 * partner ids as arguments and a NavController on its view. It taps Disconnect and confirms, then
 * checks three results: the view model's result, the stub's user list and the stored connection
 * state.
 */
package org.bralaren.android.phr.ui.cloudconnection

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.sync.UpsertReadDataGroupUseCase
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.texts
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.CloudStorageServer

/**
 * The cloud connection detail screen, hosted in an activity since no screen of the first
 * commit leads to it: it shows a stored connection with its partner and shared data types, and
 * disconnecting archives the user at the partner's cloud storage and marks the connection expired.
 */
@RunWith(RobolectricTestRunner::class)
class CloudConnectionDetailScreenTest {
    /**
     * A getter, so the application is looked up on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Runs at construction, so the three properties are set before the test body builds any cloud
     * storage service.
     */
    private val cloud = CloudStorageServer.start("phr-cloud", "cloud-secret").also {
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_URL_PROPERTY, it.baseUrl())
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_ID_PROPERTY, "phr-cloud")
        System.setProperty(ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_SECRET_PROPERTY, "cloud-secret")
    }

    @After
    fun stop() {
        cloud.close()
        // System properties are global to the JVM, so they are cleared after each test.
        listOf(ServiceLocatorImpl.CLOUD_STORAGE_URL_PROPERTY, ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_ID_PROPERTY,
            ServiceLocatorImpl.CLOUD_STORAGE_CLIENT_SECRET_PROPERTY).forEach { System.clearProperty(it) }
    }

    @Test
    fun aStoredConnectionIsShownAndDisconnectingArchivesItAtTheStorageAndExpiresIt() {
        TestBackend.resetTrustedClock()
        val user = onboardUser(app).identifier
        val partner = Identifier.createRandom<CloudSharingPartner>()
        // The partner's display name is the text the screen must show.
        cloud.addPartner(partner.toString(), "Acme Cloud", "", "Share your records with Acme?")
        val repository = ServiceLocatorImpl.instance.cloudStorageRepository(app)
        TestBackend.runOffMain {
            // One READ scope on conditions resources; the screen lists it as Conditions.
            val group = UpsertReadDataGroupUseCase(app.dataGroupRepository, app.dataGroupManager)(user, null,
                CryptoHelpers.generateAes256GcmKeysetHandle().publicKeysetHandle,
                setOf(Scope(DataType.ClinicalResource.ConditionsResource, Scope.Access.READ, null)), ReadDataGroup.State.active)
            val consent = CloudAuthorizationConsent(Identifier.createRandom(), partner, user, "partner-deeplink-jwt", true, Date())
            // Refers to the consent by identifier, with an empty byte array and NEEDS_REGISTRATION
            // as the starting state.
            val connection = CloudConnection(Identifier.createRandom(), partner, user, group, consent.identifier, ByteArray(0), Date(),
                CloudConnectionState.NEEDS_REGISTRATION)
            repository.saveCloudAuthorizationConsent(consent)
            repository.saveCloudConnection(connection)
            // Registered at the storage as the authorization worker does it.
            val service = ServiceLocatorImpl.instance.getCloudStorageService(app)
            // registerUser returns true when the stub accepts the user; markActive follows only
            // after that.
            assertTrue(service.registerUser(connection, consent))
            service.markActive(connection)
        }
        TestBackend.startHost()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Both ids are passed as strings under the keys userId and partnerId.
        val screen = CloudConnectionDetailFragment().apply { arguments = bundleOf("userId" to user.toString(), "partnerId" to partner.toString()) }
        // commitNow creates the view at once, so requireView() works on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // Gives the fragment's view a NavController that navigation lookups on it will find.
        Navigation.setViewNavController(screen.requireView(), NavController(activity))
        val rows = screen.requireView().findViewById<RecyclerView>(R.id.recycler_view)

        // On failure the message lists what the rows did show.
        assertTrue("the screen shows ${texts(rows)}", settle { texts(rows).containsAll(listOf("Acme Cloud", "Conditions", "Disconnect")) })
        assertTrue(texts(rows).any { it.startsWith("Authorized on") })
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { "Disconnect" in texts(it) }.performClick()
        assertTrue(settle { ShadowDialog.getLatestDialog()?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Scoped to the fragment, so it returns the instance the screen already holds there, if it
        // created one under the default key.
        val viewModel = ViewModelProvider(screen, ViewModelFactories.create(screen))[CloudConnectionDetailViewModel::class.java]
        // awaitValue waits until result is non-null; disconnecting must succeed.
        assertTrue(viewModel.result.awaitValue { it != null }!!.isSuccess)
        // The stub has no users left once the user is archived.
        assertEquals(listOf<String>(), cloud.users())
        // The stored connection is now EXPIRED.
        assertEquals(CloudConnectionState.EXPIRED, TestBackend.runOffMain { repository.getCloudConnection(partner, user)?.state })
    }
}
