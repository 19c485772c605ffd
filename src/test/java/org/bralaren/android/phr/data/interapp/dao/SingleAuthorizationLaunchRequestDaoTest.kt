/*
 * Stores a launch request through the Room DAO, updates it, and checks that its state, validation
 * result, expiry and shared link ids come back. It also checks that an identifier never stored
 * gives null. Each test instance works on its own in-memory database.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Room
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.databases.PHRRoomDatabase
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation.ValidationResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SingleAuthorizationLaunchRequestDaoTest {
    /**
     * In-memory with main-thread queries allowed, so the DAO calls can run directly inside
     * runBlocking. Closing the database discards it.
     */
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PHRRoomDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = database.close()

    @Test
    fun approvedRequestIsReadBackWithItsValidationAndExpiry() = runBlocking {
        val dao = database.getSingleAuthorizationLaunchRequestDao()
        val request = SingleAuthorizationLaunchRequest(
            Identifier.createRandom(), "org.example.app", setOf("https://smarthealth.cards#covid19"),
            ClientApplicationValidation(signingCertificateMatch = ValidationResult.SUCCESS),
            byteArrayOf(1, 2, 3), Date(1_700_000_000_000), SingleAuthorizationLaunchRequest.State.PENDING,
            null, listOf("shl-1"))
        dao.insert(request)
        // The copy changes only the state, so every other field asserted below has to carry over
        // from the insert unchanged.
        dao.update(request.copy(state = SingleAuthorizationLaunchRequest.State.APPROVED))

        val stored = dao.findByIdentifier(request.identifier)!!
        assertEquals(SingleAuthorizationLaunchRequest.State.APPROVED, stored.state)
        assertEquals(ValidationResult.SUCCESS, stored.clientApplicationValidation.signingCertificateMatch)
        // Date equality compares milliseconds, so the expiry must round-trip to exactly
        // 1_700_000_000_000.
        assertEquals(Date(1_700_000_000_000), stored.expiration)
        assertEquals(listOf("shl-1"), stored.sharedSHLIds)
        // A new random identifier that was never inserted, so the lookup must find nothing.
        assertNull(dao.findByIdentifier(Identifier.createRandom()))
    }
}
