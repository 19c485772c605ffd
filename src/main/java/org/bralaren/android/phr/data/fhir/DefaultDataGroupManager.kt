/*
 * Implements the manager on a key-value store. Identifiers are saved as encoded text of their
 * string form and parsed back on read. Keysets are saved as the bytes returned by
 * screenLockRepository.encryptKey and rebuilt with decryptKey. Per-user entries get their own keys
 * by adding the user identifier's string form to a fixed prefix. Each getter throws its own
 * DefaultDataGroupManagerException subclass when its key holds no value, and keyset byte arrays
 * are zeroed once they have been used.
 */
package org.bralaren.android.phr.data.fhir

import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.user.User

class DefaultDataGroupManager(
    private val keyValueStore: KeyValueStore,
    private val screenLockRepository: ScreenLockRepository,
) : DataGroupManager {

    companion object {
        private const val WRITE_DATA_GROUP_IDENTIFIER_KEY = "write_data_group_identifier"
        /**
         * For a user whose identifier prints as "u1", this gives "read_data_group_identifier.u1".
         * Two users share an entry whenever their identifiers print the same.
         */
        fun readDataGroupIdentifierKey(userIdentifier: Identifier<User>) = "read_data_group_identifier.${userIdentifier}"
        /**
         * Uses the same suffix scheme as readDataGroupIdentifierKey, but under a separate prefix
         * so a user's keyset and identifier never overwrite each other.
         */
        fun readDataPrivateKeysetHandleKey(userIdentifier: Identifier<User>) = "read_data_private_keyset_handle.${userIdentifier}"
        private const val ROOT_READ_DATA_PRIVATE_KEYSET_HANDLE_KEY = "root_read_data_group_private_keyset_handle"
    }

    override suspend fun setRootReadDataGroupPrivateKeysetHandle(keysetHandle: KeysetHandle) {
        // The encrypted bytes are wiped right after set returns. If the store kept this same array
        // rather than copying or writing it, the saved value would become zeros.
        val keysetHandleBytes = screenLockRepository.encryptKey(keysetHandle)
        keyValueStore.set(ROOT_READ_DATA_PRIVATE_KEYSET_HANDLE_KEY, keysetHandleBytes)
        keysetHandleBytes.fill(0)
    }

    override suspend fun getRootReadDataGroupPrivateKeysetHandle(): KeysetHandle {
        // A missing key gives null, which falls through to the elvis and throws. Otherwise the
        // decrypted handle is returned through also.
        return keyValueStore.get(ROOT_READ_DATA_PRIVATE_KEYSET_HANDLE_KEY)?.let { keysetHandleBytes ->
            screenLockRepository.decryptKey(keysetHandleBytes).also {
                // Cleared only after decryptKey has returned, so the bytes are not wiped before
                // use.
                keysetHandleBytes.fill(0)
            }
        } ?: throw DefaultDataGroupManagerException.NoRootReadGroupPrivateKeysetHandle()
    }

    override suspend fun setWriteDataGroupIdentifier(identifier: Identifier<WriteDataGroup>) {
        // Stored as the encoded toString form and parsed back with Identifier.parse, so both
        // forms must agree.
        keyValueStore.set(WRITE_DATA_GROUP_IDENTIFIER_KEY, KeyValueStore.encode("$identifier"))
    }

    override suspend fun getWriteDataGroupIdentifier(): Identifier<WriteDataGroup> {
        // A stored value that decodes but does not parse fails inside Identifier.parse, not with
        // NoWriteGroupIdentifier.
        return keyValueStore.get(WRITE_DATA_GROUP_IDENTIFIER_KEY)?.let { v ->
            val decoded = KeyValueStore.decode(v)
            Identifier.parse<WriteDataGroup>(decoded)
        } ?: throw DefaultDataGroupManagerException.NoWriteGroupIdentifier()
    }

    override suspend fun setReadDataGroupIdentifier(
        identifier: Identifier<ReadDataGroup>,
        userIdentifier: Identifier<User>
    ) {
        // Writing again for the same user replaces the earlier identifier.
        keyValueStore.set(readDataGroupIdentifierKey(userIdentifier), KeyValueStore.encode("$identifier"))
    }

    override suspend fun getReadDataGroupIdentifier(userIdentifier: Identifier<User>): Identifier<ReadDataGroup> {
        return keyValueStore.get(readDataGroupIdentifierKey(userIdentifier))?.let { v ->
            val decoded = KeyValueStore.decode(v)
            Identifier.parse<ReadDataGroup>(decoded)
        } ?: throw DefaultDataGroupManagerException.NoReadGroupIdentifier()
    }


    /**
     * Same encrypt, store and zero order as the root setter, but keyed per user through
     * readDataPrivateKeysetHandleKey.
     */
    override suspend fun setReadDataGroupPrivateKeysetHandle(keysetHandle: KeysetHandle, userIdentifier: Identifier<User>) {
        val keysetHandleBytes = screenLockRepository.encryptKey(keysetHandle)
        keyValueStore.set(readDataPrivateKeysetHandleKey(userIdentifier), keysetHandleBytes)
        keysetHandleBytes.fill(0)
    }

    override suspend fun getReadDataGroupPrivateKeysetHandle(userIdentifier: Identifier<User>): KeysetHandle {
        return keyValueStore.get(readDataPrivateKeysetHandleKey(userIdentifier))?.let { keysetHandleBytes ->
            screenLockRepository.decryptKey(keysetHandleBytes).also {
                // Zeroed after decryptKey returns, as in the root getter.
                keysetHandleBytes.fill(0)
            }
        } ?: throw DefaultDataGroupManagerException.NoReadGroupPrivateKeysetHandle()
    }

}
