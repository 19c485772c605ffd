/*
 * Subscription hook for an RxJava Flowable over one identifier. Each subscription registers its
 * emitter with the owner, replacing any earlier one, and then emits the current lock, or an empty
 * Optional. Later saves and updates arrive through notifyEmitter.
 */
package org.bralaren.android.phr.data.screenlock.fake

import org.bralaren.android.phr.data.screenlock.ScreenLock
import org.bralaren.android.phr.util.Optional
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class LockSubscriber(
    private val owner: FakeScreenLockDataSource,
    private val identifier: String
) : FlowableOnSubscribe<Optional<ScreenLock>> {
    override fun subscribe(emitter: FlowableEmitter<Optional<ScreenLock>>) {
        owner.emitters = owner.emitters + (identifier to emitter)
        emitter.onNext(Optional.Companion.fromNullable<ScreenLock>(owner.locks[identifier]))
    }
}
