/*
 * Syncs the provider directory from the support backend into the app and reads what arrived,
 * either straight from the repository or through ProviderAuthInvitationCodeViewModel. The backend
 * is told the device is genuine before each sync. The repository is reset before each test, so
 * only the providers put here can be found.
 */
package org.bralaren.android.phr.selectprovider

import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.data.Identifier
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.app.Activity
import org.bralaren.android.phr.ui.provider.ProviderAuthInvitationCodeViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.supportbackend.SupportBackendServer.Directory
import java.util.Date

/** Provider directory sync through the app's repositories and its support backend client. */
@RunWith(RobolectricTestRunner::class)
class SyncDataProvidersUseCaseTest {
    private val backend = TestBackend.server

    /**
     * Builds a UUID whose last digit is the given letter, so "a" gives
     * 00000000-0000-0000-0000-00000000000a. The same value is the provider's id and its invitation
     * code.
     */
    private fun uuid(letter: String) = "00000000-0000-0000-0000-00000000000$letter"

    private fun provider(identifier: String) = providerJson(uuid(identifier), "Provider $identifier", "https://fhir.example/$identifier", "SS2")

    @Before
    fun fresh() = TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }

    @Test
    fun everyPageOfTheDirectoryIsStoredAndTheSyncLogged() {
        val app = RuntimeEnvironment.getApplication() as PHRApplication
        backend.setDeviceGenuine(true)
        // With a page size of one and two providers, the directory comes in two pages, so finding
        // both stored shows the sync reads every page.
        backend.setPageSize(1)
        backend.put(Directory.PROVIDERS, provider("a")).put(Directory.PROVIDERS, provider("b"))

        val names = TestBackend.runOffMain {
            // The use case is invoked with the current date and the current time in milliseconds.
            SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis())
            listOf("a", "b").map { app.smartDataProviderRepository.getDataProvider(Identifier.parse(uuid(it)))?.name }.toSet()
        }

        assertEquals(setOf("Provider a", "Provider b"), names)
        // The sync must leave a providers sync log behind.
        assertEquals(true, TestBackend.runOffMain { app.logRepository.getLatestProvidersSyncLog() } != null)
    }

    /** Invitation code: a code is taken when it names one provider of the directory the app synced. */
    @Test
    fun anInvitationCodeIsTakenOnlyForAProviderOfTheSyncedDirectory() {
        val app = RuntimeEnvironment.getApplication() as PHRApplication
        backend.setDeviceGenuine(true)
        backend.put(Directory.PROVIDERS, provider("c"))
        TestBackend.startHost()
        val model = Robolectric.buildActivity(Activity::class.java).get().getVmFactory().create(ProviderAuthInvitationCodeViewModel::class.java)

        val (known, unknown) = TestBackend.runOffMain {
            SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis())
            // The known code is given in upper case, so the lookup must match it regardless of
            // case. The UUID for "d" is well formed but was never put in the directory.
            model.checkInvitationCode(uuid("c").uppercase()) to model.checkInvitationCode(uuid("d"))
        }

        assertTrue(known)
        assertFalse(unknown)
    }
}
