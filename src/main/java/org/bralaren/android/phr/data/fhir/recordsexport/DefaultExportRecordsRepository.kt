/*
 * Packs named byte records into an in-memory zip archive held in a map keyed by user until it is
 * read or cleared. Each export clears every stored archive, writes one entry per record, queues a
 * delayed cleanup job through WorkManager and then stores the result, so at most one archive is
 * held at a time.
 */
package org.bralaren.android.phr.data.fhir.recordsexport

import timber.log.Timber
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.worker.exportrecords.ExportRecordsCleanupWorker

class DefaultExportRecordsRepository(
  private val workManager: WorkManager
): ExportRecordsRepository {

  private val exportedRecords = hashMapOf<Identifier<User>, ByteArray>()

  /**
   * Queues a one-time job built by ExportRecordsCleanupWorker, delayed five minutes by the
   * companion's settings.
   */
  private fun enqueueCleanup () {
    val request: OneTimeWorkRequest = ExportRecordsCleanupWorker.createDelayedRequest(cleanupDelay, cleanupTimeUnit)
    workManager
        .beginWith(request)
        .enqueue()
  }

  // Packs all records into a single in-memory zip archive kept per user
  override fun exportRecords(userIdentifier: Identifier<User>, records: List<Pair<String, ByteArray>>) {
    // Clears every user's archive, not only this user's.
    clear()
    val batch = ByteArrayOutputStream()
    // Closing the zip stream in use flushes the buffer and writes the central directory, which
    // must happen before toByteArray below.
    ZipOutputStream(BufferedOutputStream(batch))
        .use { zos ->
          records.forEach {
            BufferedInputStream(ByteArrayInputStream(it.second))
                .use { origin ->
                  try {
                    val zipEntry = ZipEntry(it.first)
                    // A duplicate name makes putNextEntry throw ZipException, an IOException, so
                    // that record is logged and skipped.
                    zos.putNextEntry(zipEntry)
                    origin.copyTo(zos, 1024)
                    zos.closeEntry()
                  } catch (ex: IOException) {
                    Timber.w(ex, "Exception writing record json to zip")
                  }
                }
          }
        }
    enqueueCleanup()
    exportedRecords[userIdentifier] = batch.toByteArray()
  }

  override fun clear() {
    exportedRecords.clear()
  }

  override fun getExportedRecords(userIdentifier: Identifier<User>): ByteArray? = exportedRecords[userIdentifier]

  companion object {
    private var cleanupDelay: Long = 5
    private val cleanupTimeUnit = TimeUnit.MINUTES
    private val TAG by lazy { DefaultExportRecordsRepository::class.java.simpleName }
  }
}
