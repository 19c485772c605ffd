/*
 * Exercises PHRRoomDatabase in an in-memory Room instance. Each test opens it in @Before and
 * closes it in @After, so no rows carry over between tests. One test reads sqlite_master for the
 * expected table names. Others insert through the DAOs and check the ordering and status filtering
 * of their queries. The last checks Converters' typed-list parsing.
 */
package org.bralaren.android.phr.data.databases

import androidx.room.Room
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncStatus
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog
import org.bralaren.android.phr.data.user.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PHRRoomDatabaseTest {

    private lateinit var database: PHRRoomDatabase

    @Before
    fun openDatabase() {
        // The in-memory builder writes nothing to disk, so every test starts from an empty schema.
        database = Room.inMemoryDatabaseBuilder(
            RuntimeEnvironment.getApplication(),
            PHRRoomDatabase::class.java
        ).build()
    }

    @After
    fun closeDatabase() {
        database.close()
    }

    @Test
    fun opensOneSchemaWithTheTablesOfEveryDao() {
        // sqlite_master also lists Room's own bookkeeping tables, so the check below tests
        // membership rather than equality.
        val cursor = database.openHelper.readableDatabase.query(
            "SELECT name FROM sqlite_master WHERE type = 'table'"
        )
        val tables = mutableSetOf<String>()
        cursor.use { while (it.moveToNext()) tables.add(it.getString(0)) }

        listOf(
            "user_table",
            "connection_table",
            "data_sync_status_table",
            "cloud_connection_table",
            "timeline_log_table",
            "last_full_successful_data_sync_date_table",
            "single_authorization_launch_request_table",
            "site_table",
            "encrypted_shl_table"
        ).forEach { assertTrue("missing $it", it in tables) }
    }

    @Test
    fun readDataGroupSyncLogsComeBackNewestFirstForTheirGroup() = runBlocking {
        val dao = database.getReadDataGroupSyncLogDao()
        val group = Identifier.createRandom<ReadDataGroup>()
        val otherGroup = Identifier.createRandom<ReadDataGroup>()
        val user = Identifier.createRandom<User>()
        // Rows at 1,000 and 2,000 ms belong to group and the 3,000 ms row to otherGroup. The
        // newest row overall is therefore outside the group, and a query ignoring the group would
        // put "c" first.
        dao.insert(ReadDataGroupSyncLog("a", user, Date(1_000), group, true))
        dao.insert(ReadDataGroupSyncLog("b", user, Date(2_000), group, false))
        dao.insert(ReadDataGroupSyncLog("c", user, Date(3_000), otherGroup, true))

        val logs = dao.getAllForReadDataGroup(group)

        // Expected order is "b" (2,000) then "a" (1,000), newest first, with "c" left out for its
        // other group.
        assertEquals(listOf("b", "a"), logs.map { it.identifier })
        assertEquals(false, logs.first().didSucceed)
    }

    @Test
    fun activeSyncStatusIgnoresCompletedAndErrorRows() = runBlocking {
        val dao = database.getDataSyncStatusDao()
        val user = Identifier.createRandom<User>()
        val provider = Identifier.createRandom<DataProvider>()
        // Every row shares user, provider and dates, so only the status tells them apart in the
        // DAO queries.
        fun status(state: DataSyncStatus.Status) = EncryptedDataSyncStatus(
            Identifier.createRandom(), provider, user, Date(0), Date(0), null, state, byteArrayOf(1)
        )
        val completed = status(DataSyncStatus.Status.COMPLETED)
        dao.insertDataSyncStatus(completed)
        dao.insertDataSyncStatus(status(DataSyncStatus.Status.ERROR))

        // Both a COMPLETED and an ERROR row exist, yet no active status is found, so neither state
        // counts as active.
        assertNull(dao.getLatestActiveDataSyncStatus(user, provider))
        assertEquals(completed.identifier, dao.getLatestCompletedDataSyncStatus(user, provider)?.identifier)

        // A FETCHING row inserted afterwards is the one reported as active.
        val fetching = status(DataSyncStatus.Status.FETCHING)
        dao.insertDataSyncStatus(fetching)
        assertEquals(fetching.identifier, dao.getLatestActiveDataSyncStatus(user, provider)?.identifier)
    }

    @Test
    fun typedListsComeBackWithTheirElementType() {
        // The reified element type lets "[1,2]" come back as a list of Int equal to listOf(1, 2).
        assertEquals(listOf(1, 2), Converters.deserializeTypedList<Int>("[1,2]"))
    }
}
