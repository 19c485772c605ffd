/*
 * Serves one zip archive, built from the current user's records, to other apps through a content
 * URI under this provider's authority. openAssetFile asks the model for the archive bytes and
 * creates a pipe. It starts a StreamPumpThread that copies those bytes into the write end, and
 * returns the read end with a declared length. query calls the model again to report a display
 * name and byte size. Each openAssetFile or query call builds a new archive, since this class
 * keeps no copy. insert, update and delete change nothing.
 */
package org.bralaren.android.phr.contentprovider.exportrecords

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.bralaren.android.phr.viewmodel.WorkerFactoryProvider
import timber.log.Timber

/**
 * Provides encrypted clinical records (as a zip file) for the currently authenticated user.
 */
class ExportRecordsContentProvider : ContentProvider() {
    // Copies the input stream into the output stream on its own thread.
    private class StreamPumpThread(private val input: InputStream, private val output: OutputStream): Thread() {
        companion object {
            private val nameHolder by lazy { StreamPumpThread::class.java.simpleName }
        }

        /**
         * Copies in 8 KiB chunks until read returns -1 at end of stream. It then closes the input
         * and flushes and closes the output. Closing the output is what gives the reader on the
         * pipe's read side its end-of-file.
         */
        override fun run() {
            val buffer = ByteArray(8*1024)
            var count: Int
            try {
                do {
                    count = input.read(buffer)
                    if (count > 0) {
                        output.write(buffer, 0, count)
                    }
                } while (count > 0)
                input.close()
                output.flush()
                output.close()
            } catch (e: IOException) {
                // A write fails with IOException when, for example, the reader has already closed
                // its end of the pipe. The output is still closed here so the descriptor is
                // released.
                Timber.i("Exception writing to pipe: ${e.message ?: ""}")
                try {
                    output.close()
                } catch (closeError: IOException) {
                    Timber.i("Exception closing pipe: ${closeError.message ?: ""}")
                }
            }
        }
    }

    companion object {
        /**
         * The same authority feeds both getContentUri and the matcher, so the URI this class hands
         * out is one that it also accepts.
         */
        private val authority = "org.bralaren.android.phr.exportrecordsprovider"

        private val tag by lazy { ExportRecordsContentProvider::class.java.simpleName }

        fun getContentUri(): Uri {
            return Uri.parse("content://$authority/clinical-records.zip")
        }

        // MIME type for the encrypted ZIP file.
        private const val encryptedZipMimeType = "application/zip"

        // Used to decide whether an incoming URI is served by this ContentProvider.
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            // "*" matches any text within a single path segment. Any one-segment path under the
            // authority gets code 1, while paths with more segments get NO_MATCH.
            addURI(authority, "*", 1)
        }
    }

    /**
     * Created by the worker factory on first access rather than at construction. The first query
     * or openAssetFile call triggers it.
     */
    private val model: ExportRecordsContentProviderModel by lazy {
        WorkerFactoryProvider.getWmFactory(this).create(ExportRecordsContentProviderModel::class.java)
    }

    /**
     * Reports a successful load; there is no setup to do here.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * A matching URI offers only the zip type, and any other URI gets null.
     */
    override fun getStreamTypes(uri: Uri, mimeTypeFilter: String): Array<String>? {
        return when (uriMatcher.match(uri)) {
            1 -> arrayOf(encryptedZipMimeType)
            else -> null
        }
    }

    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            1 -> encryptedZipMimeType
            else -> null
        }
    }

    /**
     * Fetch an [AssetFileDescriptor] streaming the encrypted clinical records for the current user.
     */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        Timber.i("Received uri $uri to open")
        if (uriMatcher.match(uri) != 1) {
            Timber.i("Unrecognized uri $uri")
            // FileNotFoundException is the exception openAssetFile callers receive for a URI this
            // provider cannot open.
            throw FileNotFoundException()
        }

        // Builds the whole archive in memory on the calling thread before any bytes are streamed.
        val encryptedArchive = model.getExportedArchive()

        return if (encryptedArchive != null) {
            // Index 0 is the read end handed to the caller. Index 1 is the write end, wrapped in
            // AutoCloseOutputStream so closing the stream also closes the descriptor.
            val pipe = ParcelFileDescriptor.createPipe()
            val readSide = pipe[0]
            val writeSide = pipe[1]

            val writeSideStreamThread = StreamPumpThread(ByteArrayInputStream(encryptedArchive), ParcelFileDescriptor.AutoCloseOutputStream(writeSide))
            // The pump runs on its own thread because the pipe buffer is finite. Writes block
            // until the caller reads, so writing on this thread before returning could stall.
            writeSideStreamThread.start()

            // Offset 0 and length equal to the array size: a 20,000-byte archive is declared as
            // 20000 bytes, so a reader can know the total even though the pipe cannot seek.
            AssetFileDescriptor(readSide, 0, encryptedArchive.size.toLong())
        } else {
            Timber.i("No encrypted archive found")
            // Reached when there is no current user or the exporter returns null.
            null
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return when (uriMatcher.match(uri)) {
            1 -> {
                // Builds the archive again only to learn its size for the SIZE column.
                val encryptedArchive = model.getExportedArchive()

                if (encryptedArchive != null) {
                    // These two OpenableColumns are the ones clients read for a file's name and
                    // size. The projection argument is not applied. For getContentUri() the single
                    // row is ("clinical-records.zip", archive length).
                    val cursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
                    cursor.addRow(
                        arrayOf(
                            uri.lastPathSegment,
                            encryptedArchive.size
                        )
                    )
                    return cursor
                }

                return null
            }
            else -> null
        }
    }

    /**
     * Write operations are not supported: insert returns no URI, and update and delete report 0
     * rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
