/*
 * Stand-in for the UX session logging service: no such SDK is part of the build, so a session is
 * only marked started and stopped in the debug log.
 */
package org.bralaren.android.phr.analytics

import org.bralaren.android.phr.PHRApplication
import timber.log.Timber

object UxLoggingProvider {
    private var logging: UxLogging? = null

    /** The application's one UX logging session. */
    fun forApplication(application: PHRApplication): UxLogging =
        logging ?: UxLogging(application.packageName).also { logging = it }
}

class UxLogging(private val appId: String) {
    var isActive = false
        private set

    fun initialize() {
        isActive = true
        Timber.d("UX logging started for %s", appId)
    }

    fun cancel() {
        isActive = false
        Timber.d("UX logging stopped for %s", appId)
    }
}
