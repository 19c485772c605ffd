/*
 * Supplies an ErrorLogger that writes to Logcat and registers it with ServiceLocatorImpl through
 * setAppHelper before returning it.
 */
package org.bralaren.android.phr

import android.util.Log

internal object ErrorLoggerProvider : () -> ErrorLoggerProvider.LogcatErrorLogger {
    override fun invoke(): LogcatErrorLogger = LogcatErrorLogger().apply {
        ServiceLocatorImpl.instance.setAppHelper(this)
    }

    class LogcatErrorLogger: org.bralaren.android.phr.util.ErrorLogger {
        override fun log(tag: String, msg: String, throwable: Throwable?) {
            // Logs at error priority, and the throwable may be null.
            Log.e(tag, msg, throwable)
        }
    }
}
