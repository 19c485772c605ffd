/*
 * Obtains a LogRepository from ServiceLocatorImpl for the given context, registers it through the
 * matching setter and returns that same instance.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.log.LogRepository

internal class LogRepositoryProvider(private val context: Context) : () -> LogRepository {
    override fun invoke(): LogRepository {
        val logRepository = ServiceLocatorImpl.instance.provideLogRepository(context)
        ServiceLocatorImpl.instance.setLogRepository(logRepository)
        return logRepository
    }
}
