/*
 * Runs DefaultVaccineRepository over an in-memory Room database and a remote source whose list the
 * test swaps between syncs. A non-empty list replaces every stored vaccine, so codes missing from
 * it are deleted. An empty list is returned as is and leaves the stored rows untouched.
 */
package org.bralaren.android.phr.data.vaccine

import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.databases.PHRRoomDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultVaccineRepositoryTest {
    /**
     * Each test instance gets its own in-memory database, closed after the test; main-thread
     * queries are allowed because runBlocking drives the DAO from the test thread.
     */
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PHRRoomDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    private class Directory(var vaccines: List<Vaccine>) : VaccineRemoteDataSource {
        override suspend fun getVaccines() = vaccines
    }

    /**
     * Each call draws a random identifier, so only the CVX code and group link an entry to a later
     * version of it.
     */
    private fun vaccine(cvx: Int, group: String) =
        Vaccine(Identifier.createRandom(), cvx, null, group, "short $cvx", null)

    @After
    fun close() = database.close()

    @Test
    fun syncReplacesStoredVaccinesWithTheDirectoryList() = runBlocking {
        val directory = Directory(listOf(vaccine(207, "COVID-19"), vaccine(140, "Influenza")))
        val repository = DefaultVaccineRepository(
            DefaultVaccineLocalDataSource(database.getVaccineDao(), Dispatchers.Unconfined), directory)

        val first = repository.syncVaccines()
        assertEquals(2, first.size)
        assertEquals("COVID-19", repository.getVaccine(207)?.vaccineGroup)

        directory.vaccines = listOf(vaccine(140, "Influenza (new)"))
        repository.syncVaccines()
        // 207 is absent from the second list, so the sync removes it instead of keeping the old
        // row.
        assertNull(repository.getVaccine(207))
        assertEquals("Influenza (new)", repository.getVaccine(140)?.vaccineGroup)
    }

    @Test
    fun emptyDirectoryKeepsStoredVaccines() = runBlocking {
        val directory = Directory(listOf(vaccine(207, "COVID-19")))
        val repository = DefaultVaccineRepository(
            DefaultVaccineLocalDataSource(database.getVaccineDao(), Dispatchers.Unconfined), directory)
        repository.syncVaccines()

        directory.vaccines = emptyList()
        // The sync returns the empty fetched list, and the COVID-19 row from the first sync is
        // still readable.
        assertTrue(repository.syncVaccines().isEmpty())
        assertEquals("COVID-19", repository.getVaccine(207)?.vaccineGroup)
    }
}
