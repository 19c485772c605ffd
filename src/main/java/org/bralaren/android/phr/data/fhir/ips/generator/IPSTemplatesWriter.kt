/*
 * Copies the IPS templates, bundled as raw resources, into a subdirectory of the app cache
 * directory so generation can read them as files. writeTemplates drives the process: it writes the
 * properties file first, with the cache-directory placeholder filled in, then copies each HTML
 * template unchanged. Every file goes through writeFile, which creates the directory and writes
 * the file. The method returns true once all resources have been read and false if reading any of
 * them throws.
 */
package org.bralaren.android.phr.data.fhir.ips.generator

import android.content.Context

import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.File
import java.io.FileOutputStream

import org.bralaren.android.phr.data.R

import timber.log.Timber

object IPSTemplatesWriter {
  /**
   * Reads the whole raw resource as text, with use closing the reader, and writes it out without
   * changes.
   */
  private fun writeRawTemplate(context: Context, rawResourceInt: Int, dirName: String, templateName: String,entension: String) {
    val str = context.resources.openRawResource(rawResourceInt)
      .bufferedReader()
      .use { it.readText() }
    writeFile(str, context, dirName, templateName, entension)
  }

  // The properties template refers to the cache directory through the CACHE_DIR_NAME placeholder
  private fun writeTemplateWithCacheDir(context: Context, rawResourceInt: Int, dirName: String, templateName: String, entension: String) {
    // Every occurrence of the placeholder is replaced with the absolute cache path before the file
    // is written.
    val ipsProperties = context.resources.openRawResource(rawResourceInt)
      .bufferedReader()
      .use { it.readText() }
      .replace("CACHE_DIR_NAME", context.cacheDir.absolutePath)
    writeFile(ipsProperties, context, dirName, templateName, entension)
  }

  /**
   * Failures while writing are logged here and not rethrown, so they never change the result of
   * writeTemplates; only a failure to read a raw resource does.
   */
  private fun writeFile(valueSetString: String, context: Context, dirName: String, fileName: String, extension: String) {
    val bytes = valueSetString.toByteArray()
    val dirPath = File(context.cacheDir, dirName).toString()
    val folder = File(dirPath)
    // Creates any missing parent directories; if the folder already exists, nothing changes and
    // the result is ignored.
    folder.mkdirs()

    val file2name = "$fileName.$extension"
    val file2 = File(folder, file2name)
    try {
      // FileOutputStream truncates an existing file, so a later run replaces the old content. The
      // Sentry factory wraps the stream for file I/O instrumentation.
      SentryFileOutputStream.Factory.create(FileOutputStream(file2), file2).use { fos ->
        fos.write(bytes, 0, bytes.size)
        fos.flush()
      }
      Timber.d("Success write ${file2.absolutePath}")
    } catch (e: Exception) {
      Timber.e(e, "Error writing templates")
    }
  }

  /**
   * The directory and properties file names come from the caller, while the HTML template names
   * are fixed. GenerateIPSUseCase builds its properties path from the same names.
   */
  fun writeTemplates(directoryName: String, propertiesFileName: String, context: Context): Boolean {
    try {
      // Used only for the timing log line below.
      val startTime = System.currentTimeMillis()
      // Written first; it is the only template whose content depends on the device, through the
      // cache path.
      writeTemplateWithCacheDir(context, R.raw.ipsproperties, directoryName, propertiesFileName, "properties")
      writeRawTemplate(context, R.raw.allergyintolerance, directoryName, "allergyintolerance", "html")
      writeRawTemplate(context, R.raw.medicationsummary, directoryName, "medicationsummary", "html")
      writeRawTemplate(context, R.raw.problemlist, directoryName, "problemlist", "html")
      writeRawTemplate(context, R.raw.immunizations, directoryName, "immunizations", "html")
      writeRawTemplate(context, R.raw.historyofprocedures, directoryName, "historyofprocedures", "html")
      writeRawTemplate(context, R.raw.medicaldevices, directoryName, "medicaldevices", "html")
      writeRawTemplate(context, R.raw.diagnosticresults, directoryName, "diagnosticresults", "html")
      writeRawTemplate(context, R.raw.vitalsigns, directoryName, "vitalsigns", "html")
      writeRawTemplate(context, R.raw.pregnancy, directoryName, "pregnancy", "html")
      writeRawTemplate(context, R.raw.socialhistory, directoryName, "socialhistory", "html")
      writeRawTemplate(context, R.raw.pasthistoryofillness, directoryName, "pasthistoryofillness", "html")
      writeRawTemplate(context, R.raw.functionalstatus, directoryName, "functionalstatus", "html")
      writeRawTemplate(context, R.raw.planofcare, directoryName, "planofcare", "html")
      writeRawTemplate(context, R.raw.advancedirectives, directoryName, "advancedirectives", "html")
      writeRawTemplate(context, R.raw.utilityfragments, directoryName, "utilityfragments", "html")
      writeRawTemplate(context, R.raw.composition, directoryName, "composition", "html")
      Timber.d("Write template files time millis: ${System.currentTimeMillis() - startTime}")
      return true
    } catch (e: Exception) {
      // Any exception from a read stops the remaining writes, and the method falls through to
      // return false.
      Timber.e(e, "Failed to write template files")
    }
    return false
  }
}
