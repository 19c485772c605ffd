package org.bralaren.android.common.time.provider

import com.instacart.library.truetime.TrueTime
import java.util.Date
import u1.a.a

class DefaultTimeProvider : TimeProvider {
    /**
     * Logs and rethrows, so SynchronizedTime.getTimeOrNull turns the failure into null.
     */
    override fun now(): Date {
         try {
            return TrueTime.now();
        }catch (error: Throwable) {
            a.c(error, "Exception getting time from TrueTime");
            throw error;
        }
    }
}
