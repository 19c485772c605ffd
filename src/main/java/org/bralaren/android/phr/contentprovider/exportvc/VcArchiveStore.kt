package org.bralaren.android.phr.contentprovider.exportvc

import java.util.concurrent.ConcurrentHashMap

/**
 * The encrypted SMART Health Card archives that [SHCContentProvider] serves, by identifier. They
 * are kept in memory only, so nothing shared outlives the process.
 */
class VcArchiveStore {
    private val archives = ConcurrentHashMap<String, ByteArray>()

    fun putEncryptedArchive(identifier: String, archive: ByteArray) {
        archives[identifier] = archive
    }

    fun getEncryptedArchive(identifier: String): ByteArray? = archives[identifier]
}
