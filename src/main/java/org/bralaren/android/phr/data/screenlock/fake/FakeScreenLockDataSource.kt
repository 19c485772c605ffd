/*
 * In-memory ScreenLockDataSource keyed by identifier that acts like database constraints: saving
 * an identifier that already exists, or updating one that is missing, throws
 * SQLiteConstraintException. Each write replaces the whole read-only map and then pushes the new
 * lock to the RxJava emitter registered for that identifier, if any, which LockSubscriber adds.
 * observeScreenLock returns a one-shot Flow of the value at the time of the call, so it never sees
 * later writes.
 */
package org.bralaren.android.phr.data.screenlock.fake

import android.database.sqlite.SQLiteConstraintException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.bralaren.android.phr.data.screenlock.ScreenLock
import org.bralaren.android.phr.data.screenlock.ScreenLockDataSource
import org.bralaren.android.phr.util.Optional
import io.reactivex.FlowableEmitter

class FakeScreenLockDataSource(screenLocks: List<ScreenLock> = emptyList()) : ScreenLockDataSource {

    /**
     * If the constructor list holds two locks with the same identifier, toMap keeps the later one.
     */
    var locks: Map<String, ScreenLock> = screenLocks.map { it.identifier to it }.toMap()
        private set
    /**
     * Holds one emitter per identifier, and a new subscription for an identifier replaces the
     * earlier one. The property is publicly settable so that LockSubscriber can register emitters.
     */
    var emitters: Map<String, FlowableEmitter<Optional<ScreenLock>>> = emptyMap()

    override suspend fun saveScreenLock(lock: ScreenLock) {
        if (locks.containsKey(lock.identifier)) {
            throw SQLiteConstraintException("Duplicate identifiers")
        }

        locks = locks + (lock.identifier to lock)
        notifyEmitter(lock.identifier, lock)
    }

    override suspend fun getScreenLock(identifier: String): ScreenLock? {
        return locks[identifier]
    }

    override suspend fun updateScreenLock(lock: ScreenLock) {
        if (!locks.containsKey(lock.identifier)) {
            throw SQLiteConstraintException("Screen lock does not exist")
        }

        locks = locks + (lock.identifier to lock)
        notifyEmitter(lock.identifier, lock)
    }

    override fun observeScreenLock(identifier: String): Flow<ScreenLock?> {
        return flowOf(locks[identifier])
    }

    /**
     * A null lock becomes an empty Optional. If no emitter is registered for the identifier, the
     * call does nothing.
     */
    fun notifyEmitter(identifier: String, lock: ScreenLock?) {
        val optional = Optional.Companion.fromNullable<ScreenLock>(lock)
        emitters[identifier]?.onNext(optional)
    }
}
