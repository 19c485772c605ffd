/*
 * The one crash the app expects to report: SentryWrapper sends a crash event only when its key
 * matches the key set here, and clears the key once it has matched. Written from SentryWrapper's
 * calls.
 */
package org.bralaren.android.phr.service

object ExpectedCrash {
    @Volatile
    private var key: String? = null

    fun setKey(key: String?) {
        this.key = key
    }

    fun matches(key: String): Boolean = this.key == key
}

/** A crash is known by its exception class and message. */
fun crashKey(throwable: Throwable): String = "${throwable.javaClass.name}: ${throwable.message}"
