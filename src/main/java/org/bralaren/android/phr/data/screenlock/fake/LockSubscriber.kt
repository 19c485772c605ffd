package org.bralaren.android.phr.data.screenlock.fake

import org.bralaren.android.phr.data.screenlock.ScreenLock
import org.bralaren.android.phr.util.Optional
import p1.b.d
import p1.b.e

internal class LockSubscriber(
    private val owner: FakeScreenLockDataSource,
    private val identifier: String
) : e<Optional<ScreenLock>> {
    /**
     * Replaces any earlier emitter for this identifier, then sends the current lock at once, even
     * when none is stored.
     */
    override fun subscribe(emitter: d<Optional<ScreenLock>>) {
        owner.emitters = owner.emitters + (identifier to emitter)
        emitter.onNext(Optional.of(owner.locks[identifier]))
    }
}
