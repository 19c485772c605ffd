/*
 * Supplies the current time from TrueTime and logs, then rethrows, any failure, which
 * SynchronizedTime.getTimeOrNull turns into null.
 */
package org.bralaren.android.common.time.provider

import com.instacart.library.truetime.TrueTime
import java.util.Date
import timber.log.Timber

class DefaultTimeProvider : TimeProvider {
    override fun now(): Date {
         try {
            return TrueTime.now();
        }catch (error: Throwable) {
            Timber.e(error, "Exception getting time from TrueTime");
            throw error;
        }
    }
}
