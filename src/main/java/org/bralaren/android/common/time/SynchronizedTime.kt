/*
 * Keeps one process-wide TimeProvider in a companion object and serves its time, so
 * setTimeProvider must be called before any read can succeed.
 */
package org.bralaren.android.common.time

import java.util.Date
import org.bralaren.android.common.time.provider.TimeProvider

class SynchronizedTime {
    companion object {

        private var timeProvider: TimeProvider? = null

        fun setTimeProvider(timeProvider: TimeProvider) {
            this.timeProvider = timeProvider
        }

        fun getTime() : Date {
            return getTimeOrNull() ?: throw SynchronizedTimeError.SyncRequired();
        }

        /**
         * Yields null when no provider is set or when now() throws anything.
         */
        fun getTimeOrNull(): Date? {
            return try {
                timeProvider?.now()

            } catch (error : Throwable) {
                // Not Handled
                null
            }
        }

    }
}
