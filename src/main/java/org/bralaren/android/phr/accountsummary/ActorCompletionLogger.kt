/*
 * Logs "Completed" at info level on every call, ignoring any passed throwable.
 */
package org.bralaren.android.phr.accountsummary

import timber.log.Timber

internal class ActorCompletionLogger : (Throwable?) -> Unit {
    override fun invoke(exception: Throwable?) {
        Timber.i("Completed")
    }
}
