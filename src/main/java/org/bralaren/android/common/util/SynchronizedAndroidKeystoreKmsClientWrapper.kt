package org.bralaren.android.common.util

import java.util.concurrent.locks.ReentrantLock

import com.google.crypto.tink.Aead
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient

/**
 * Wrapper for [AndroidKeystoreKmsClient] that serializes calls for the same key,
 * using one lock per key URI.
 */
class SynchronizedAndroidKeystoreKmsClientWrapper {
    private val locksByKey = HashMap<String, ReentrantLock>()

    /**
     * Synchronized so concurrent callers for one key always share a single lock; entries are never
     * removed.
     */
    @Synchronized private fun getLock(key: String): ReentrantLock {
        val lock = locksByKey[key] ?: ReentrantLock()
        locksByKey[key] = lock
        return lock
    }
    fun getAead(kmsKey: String): Aead {
        val lock = getLock(kmsKey)

        try {
            // Held only while the key is fetched or generated, so two first calls cannot both
            // generate it. The returned Aead is used outside the lock.
            lock.lock()
            return AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(kmsKey)
        } finally {
            lock.unlock()
        }
    }
}
