/*
 * Migrates a database file from the version-425 shape. The test first writes a user row through
 * the current schema. It then drops the tables in addedBy426 with plain SQLite and sets the user
 * version to 425. Reopening with every migration from Migrations must recreate those tables, reach
 * version 426 and keep the row.
 */
package org.bralaren.android.phr.data.databases

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The database as the app opens it: a file left by an older version is migrated to the current schema. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PHRRoomDatabaseMigrationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val name = "migration-test.db"

    /**
     * Both opens use the same file name and migrations, so the second open finds the downgraded
     * file and migrates it from 425 upward.
     */
    private fun open() = Room.databaseBuilder(context, PHRRoomDatabase::class.java, name)
        .addMigrations(*Migrations.getAllMigrations())
        .allowMainThreadQueries()
        .build()

    private val addedBy426 = listOf(
        "provenance_association_record", "provenance_unreadable_association_record", "last_full_successful_data_sync_date_table")

    @Test
    fun aVersion425DatabaseIsMigratedToTheCurrentSchemaKeepingItsRows() = runBlocking {
        val user = User(Identifier.createRandom(), "Ada", null, null, null, Date(), null, true, true)
        // The Room handle is closed first, so the raw SQLite connection below is the only one
        // editing the file.
        open().apply { getUserDao().insert(user); close() }
        // The file as version 425 left it: without the tables 426 added.
        SQLiteDatabase.openDatabase(context.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            addedBy426.forEach { db.execSQL("DROP TABLE `$it`") }
            // The lowered version is what makes Room treat the file as old and run its migrations
            // when it is reopened.
            db.version = 425
        }

        val migrated = open()
        val tables = mutableSetOf<String>()
        migrated.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'")
            .use { while (it.moveToNext()) tables.add(it.getString(0)) }
        assertTrue(tables.containsAll(addedBy426))
        assertEquals(426, migrated.openHelper.readableDatabase.version)
        assertEquals("Ada", migrated.getUserDao().getById(user.identifier)?.givenName)
        migrated.close()
    }
}
