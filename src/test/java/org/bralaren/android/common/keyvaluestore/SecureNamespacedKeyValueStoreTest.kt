/*
 * Builds a store stack on an in-memory Room database: a "phr" ChildNamespacedKeyValueStore over
 * SecureNamespacedKeyValueStore over the raw rows. Reading each layer shows what it adds: the raw
 * row gets a "phr." prefix on its second argument, and its bytes are ciphertext.
 */
package org.bralaren.android.common.keyvaluestore

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.keyvaluestore.room.KeyValueLocalDataStore
import org.bralaren.android.common.util.SynchronizedAndroidKeystoreKmsClientWrapper
import org.bralaren.android.phr.data.databases.PHRRoomDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The encrypted key-value store as ServiceLocatorImpl builds it: Room entries, values wrapped by an Android Keystore key. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SecureNamespacedKeyValueStoreTest {
    @Test
    fun keepsValuesEncryptedAndItsNamespacesApart() = runBlocking {
        // An in-memory database starts empty on each run and is gone after close().
        val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PHRRoomDatabase::class.java).build()
        val rows = KeyValueLocalDataStore(database.getKeyValueEntryDao())
        val secure = SecureNamespacedKeyValueStore(rows, "secure_key_value_store", SynchronizedAndroidKeystoreKmsClientWrapper())
        val phr = ChildNamespacedKeyValueStore("phr", secure)

        phr.set("token", "g", "secret".toByteArray())
        assertEquals("secret", String(phr.get("token", "g")!!))
        assertFalse(String(rows.get("token", "phr.g")!!).contains("secret"))
        // A sibling namespace over the same secure store sees nothing that "phr" wrote.
        assertNull(ChildNamespacedKeyValueStore("other", secure).get("token", "g"))
        // A missing entry reads as null, not as an error.
        assertNull(phr.get("token", "h"))

        // A value moved under another group or key does not decrypt: each is bound to its place.
        rows.set("token", "phr.h", rows.get("token", "phr.g")!!)
        // A moved ciphertext throws rather than returning null as a missing entry does.
        assertThrows(java.security.GeneralSecurityException::class.java) { runBlocking { phr.get("token", "h") } }

        // delete returns the number of entries removed: 1 the first time and 0 when repeated.
        assertEquals(1, phr.delete("token", "g"))
        assertEquals(0, phr.delete("token", "g"))
        assertNull(phr.get("token", "g"))
        // The delete removes the underlying row itself.
        assertNull(rows.get("token", "phr.g"))
        database.close()
    }
}
