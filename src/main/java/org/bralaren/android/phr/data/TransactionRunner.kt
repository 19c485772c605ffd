package org.bralaren.android.phr.data

import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Utilities for wrapping a database transaction
 *
 * @param database the database that supports the transaction.
 * @param dispatcher The Coroutine Dispatcher (default IO).
 */
class TransactionRunner(
    private val database: RoomDatabase,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    /**
     * Runs a block of code inside an asynchronous database transaction.  If any part of the block
     * throws an Exception, any SQL operations will be rolled back and the Exception will ultimately
     * be rethrown.
     * @param block The block of code to be run.
     *
     * @return The block result.
     */
    suspend fun <T> runAsync(block: suspend () -> T): T {
        // The block and its transaction run on this dispatcher (IO unless another is given), so
        // the caller's thread is not blocked.
        return withContext(dispatcher) {
            // Room commits when block returns, and rolls back and rethrows if it throws.
            database.withTransaction(block)
        }
    }
}
