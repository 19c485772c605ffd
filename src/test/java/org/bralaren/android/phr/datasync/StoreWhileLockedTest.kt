package org.bralaren.android.phr.datasync

import androidx.work.ListenableWorker
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.condition
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A scheduled sync that runs while the app is locked (J18): the fetch chain stores with the read groups'
 * public keys alone, so the user finds the records once the passcode unlocks the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class StoreWhileLockedTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    @Test
    fun recordsSyncedWhileLockedAreTheUsersOnceUnlocked() {
        val userId = ProviderStandIns.authorizedUser(app, condition("c1", "2020-01-01"), fetch = false)
        app.screenLockRepository.lock()

        val results = ProviderStandIns.sync(app, userId)
        assertTrue("$results", results[1] is ListenableWorker.Result.Success)

        TestBackend.runOffMain { app.screenLockRepository.unlockWithPasscode("135792".toCharArray()) }
        val stored = TestBackend.runOffMain {
            app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId)
                .mapNotNull { app.fhirRecordsDataSourceRepository.getResource(userId, it)?.idElement?.idPart }
        }
        assertEquals(setOf("pat-1", "c1"), stored.toSet())
    }
}
