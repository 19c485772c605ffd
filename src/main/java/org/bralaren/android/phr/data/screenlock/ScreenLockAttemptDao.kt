/*
 * Room access for unlock attempts: rows are inserted as failed and later updated or deleted, and
 * the failures after the most recent success feed the backoff policy.
 */
package org.bralaren.android.phr.data.screenlock

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
abstract class ScreenLockAttemptDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(attempt: ScreenLockAttempt)

    @Update
    abstract suspend fun update(attempt: ScreenLockAttempt)

    @Delete
    abstract suspend fun delete(attempt: ScreenLockAttempt)

    /**
     * Example: fail at t1, success at t2, fail at t3, fail at t4 returns t4 then t3. With no
     * success at all, the 0 fallback becomes the lower bound.
     */
    @Query(
        """SELECT * FROM screen_lock_attempt_table AS attempt
        WHERE attempt.did_succeed = 0
        AND attempt.attempt_date > (
            SELECT IFNULL(MAX(attempt_date), 0) FROM screen_lock_attempt_table
            WHERE did_succeed = 1
        )
        ORDER BY attempt_date DESC"""
    )
    abstract suspend fun getFailedAttemptsSinceLastSuccess(): List<ScreenLockAttempt>

    /**
     * Keeps the newest leaveRemaining dates: rows older than the smallest of them are deleted,
     * while rows sharing that date stay.
     */
    @Query(
        """DELETE FROM screen_lock_attempt_table
        WHERE attempt_date < (
            SELECT MIN(attempt_date) FROM (
                SELECT attempt_date FROM screen_lock_attempt_table
                ORDER BY attempt_date DESC
                LIMIT :leaveRemaining
            )
        )"""
    )
    abstract suspend fun deleteOldAttempts(leaveRemaining: Int): Int
}
