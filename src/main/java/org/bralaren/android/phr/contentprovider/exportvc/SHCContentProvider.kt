/*
 * Serves stored encrypted archives to other apps through content URIs that carry an identifier
 * query parameter. buildUri makes such a URI. query reports the archive's display name and byte
 * size, and getType names its media type. openAssetFile streams the bytes through a pipe that a
 * background thread fills, so callers read them as a file.
 */
package org.bralaren.android.phr.contentprovider.exportvc

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

import io.sentry.android.core.performance.AppStartMetrics

import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import org.bralaren.android.phr.ServiceLocatorImpl

import timber.log.Timber

class SHCContentProvider : ContentProvider() {
    companion object {

        private val authority = "org.bralaren.android.phr.shccontentprovider"
        private val matcher = run {
            val matcher = UriMatcher(UriMatcher.NO_MATCH)
            // The "*" pattern matches any single path segment under the authority, so the path
            // from buildUri gets code 1, while a path with several segments does not match.
            matcher.addURI(authority, "*", 1)
            matcher
        }

        fun buildUri(id: String):Uri{
            return Uri.parse("content://${SHCContentProvider.authority}/mycard.smart-health-card?identifier=${id}")
        }
    }

    /**
     * Lazy, so the archive store is fetched from the locator only when a request first needs it,
     * not while the provider is being created.
     */
    private val service by lazy {
        ServiceLocatorImpl.instance.getVcArchiveStore()
    }

    private fun extractIdentifier(uri:Uri):String? {
        uri.query?.let { query ->
            val identifierPrefix = "identifier="
            // Everything after the first "identifier=" is taken as the id. For "identifier=abc"
            // the index is 11 and the result is "abc", and an empty value gives null.
            val identifierIdx = query.indexOf(identifierPrefix) + identifierPrefix.length
            if (query.length <= identifierIdx) {
                return null
            }
            return query.substring(identifierIdx)
        }
        return null
    }

    override fun getType(uri: Uri): String? {
        when(matcher.match(uri)){
            1 -> return "application/smart-health-card"
            else -> return null
        }
    }

    override fun onCreate() = AppStartMetrics.onContentProviderCreate(this).let{AppStartMetrics.onContentProviderPostCreate(this);true}

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        when(matcher.match(uri)){
            1 -> {
                val identifier = extractIdentifier(uri) ?:return null
                val payload = service.getEncryptedArchive(identifier)
                if(payload == null){
                    Timber.e("No encrypted archive found")
                    return null
                }
                // The caller gets the read end at once while PipeCopyThread fills the write end.
                // AutoCloseOutputStream closes the write end when the copy finishes, which the
                // reader sees as end of data.
                val pipes = ParcelFileDescriptor.createPipe()
                val readEndPoint = pipes[0]
                val writeEndPoint = pipes[1]
                PipeCopyThread(ByteArrayInputStream(payload), ParcelFileDescriptor.AutoCloseOutputStream(writeEndPoint)).start()
                // The declared length is the archive's byte count, the same value query reports in
                // the SIZE column.
                return AssetFileDescriptor(readEndPoint, 0, payload.size.toLong())
            }
            else -> {
                Timber.e("Unrecognized uri ${uri}")
                // Unmatched URIs throw here, whereas a missing identifier or archive returns null.
                throw FileNotFoundException()
            }
        }
    }

    private class PipeCopyThread(
            private val inputStream: InputStream,
            private val outputStream: OutputStream
    ): Thread() {
        override fun run() {
            // Copies in 8192-byte chunks until read returns -1 at end of stream. A 20000-byte
            // archive takes three writes: 8192, 8192 and 3616 bytes.
            val buffer = ByteArray(8192)
            var length: Int
            try {
                // while we are able to read from the source stream
                while (inputStream.read(buffer).also { length = it } > 0) {
                    outputStream.write(buffer, 0, length)
                }
                inputStream.close()
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                Timber.e("Exception writing to pipe: ${e.message ?: ""}")
                runCatching { outputStream.close() }
            }
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        when(matcher.match(uri)){
            1 -> {
                val identifier = extractIdentifier(uri)
                if(identifier == null){
                    Timber.d("VC Identifier not found")
                    return null
                }
                service.getEncryptedArchive(identifier)?.let{
                    val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
                    // The cursor has a single row. The display name is the URI's last path
                    // segment, mycard.smart-health-card for URIs from buildUri, and the size is
                    // the archive's byte count.
                    cursor.addRow(arrayOf(uri.lastPathSegment, it.size))
                    return cursor
                }
                return null
            }
            else -> return null
        }
    }

    /**
     * The provider is read-only. Insert returns null, and delete and update report zero rows
     * changed.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
