/*
 * Room DAO for screen_lock_table, keyed by identifier: an observable and a one-shot lookup of the
 * same row, plus insert, which aborts on a conflicting key, update and delete.
 */
package org.bralaren.android.phr.data.screenlock

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
abstract class ScreenLockDao {

    /**
     * `is` matches like `=`, and LIMIT 1 gives at most one row; the Flow emits null while no row
     * exists.
     */
    @Query("SELECT * FROM screen_lock_table WHERE identifier is :identifier LIMIT 1")
    abstract fun observeByIdentifier(identifier: String): Flow<ScreenLock?>

    /**
     * Not suspend, so callers must keep it off the main thread.
     */
    @Query("SELECT * FROM screen_lock_table WHERE identifier is :identifier LIMIT 1")
    abstract fun findByIdentifier(identifier: String): ScreenLock?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(screenLock: ScreenLock)

    /**
     * Room matches the row by primary key; returns rows changed, 0 when none matched.
     */
    @Update
    abstract suspend fun update(screenLock: ScreenLock): Int

    /**
     * Returns the count of deleted rows, 0 if none had this identifier.
     */
    @Query("DELETE FROM screen_lock_table WHERE identifier = :identifier")
    abstract suspend fun deleteByIdentifier(identifier: String): Int
}
