/*
 * Checks under Robolectric that the SMART Health Card content provider serves a card from the VC
 * archive store. The test stores 20,000 bytes under a random id, then reads them back through the
 * content resolver at the URI that SHCContentProvider.buildUri makes for that id, checking the
 * MIME type, the bytes and the one-row name and size cursor. It then checks two URIs against the
 * provider itself: one with no id and one with an id that was never stored. Both must get null.
 */
package org.bralaren.android.phr.contentprovider.exportvc

import android.net.Uri
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** The SMART Health Card file served to the app that receives a shared card. */
@RunWith(RobolectricTestRunner::class)
class SHCContentProviderTest {
    private val authority = "org.bralaren.android.phr.shccontentprovider"

    @Test
    fun aCardIsServedForItsIdentifierAndRefusedWithoutIt() {
        // installProvider returns the provider instance, so the refusal checks at the end call it
        // directly rather than going through the resolver.
        val provider = TestBackend.installProvider(SHCContentProvider::class.java, authority)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val id = UUID.randomUUID().toString()
        // As CardAuthViewModel stores a card it shares.
        ServiceLocatorImpl.instance.getVcArchiveStore().putEncryptedArchive(id, ByteArray(20_000) { it.toByte() })

        val uri = SHCContentProvider.buildUri(id)
        assertEquals("application/smart-health-card", resolver.getType(uri))
        // The expected array comes from the same generator, so the content must match byte for
        // byte; each index wraps into a byte, so index 300 holds 44.
        assertTrue(resolver.openInputStream(uri)!!.use { it.readBytes() }.contentEquals(ByteArray(20_000) { it.toByte() }))
        resolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("mycard.smart-health-card", it.getString(0))
            // Column 0 is the display name and column 1 the size, which must equal the 20,000
            // bytes stored.
            assertEquals(20_000L, it.getLong(1))
        }

        // The first URI carries only the file name and no id; the second carries an id that no
        // card was stored under.
        for (refused in listOf(Uri.parse("content://$authority/mycard.smart-health-card"), SHCContentProvider.buildUri("unknown"))) {
            assertEquals(null, provider.openAssetFile(refused, "r"))
            assertEquals(null, provider.query(refused, null, null, null, null))
        }
    }
}
