package org.bralaren.android.common.interapp.keystore

import com.google.crypto.tink.KeysetHandle

/**
 * Provides asynchronous access to the master keyset handles.
 */
interface MasterKeyProvider {
    /**
     * Both getters suspend, so callers need a coroutine or a suspend function.
     */
    suspend fun getPrivateKeysetHandle(): KeysetHandle
    suspend fun getPublicKeysetHandle(): KeysetHandle
    suspend fun initialize()
}
