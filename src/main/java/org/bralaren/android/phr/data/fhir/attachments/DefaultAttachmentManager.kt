/*
 * Stores attachment bytes as files in the app cache, at
 * attachments/user/provider/fileName/attachmentId/fileName, where fileName is the URL's last
 * segment without its query. findFile and saveFile derive that path the same way and pass it
 * through requireInsideProviderDirectory before touching disk; clearProviderFiles deletes a whole
 * provider folder. Failures are logged, not thrown, and attachments without a URL give null.
 */
package org.bralaren.android.phr.data.fhir.attachments

import android.content.Context
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DefaultAttachmentManager: AttachmentManager {
    companion object

    /**
     * Relative path user/provider, built from each Identifier's toString and later joined under
     * the attachments folder.
     */
    private fun getProviderDirectory(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>): String =
        File(userIdentifier.toString(), providerIdentifier.toString()).toString()
    private fun getAttachmentsDirectory(context: Context): String =
        File(context.cacheDir, "attachments").toString()
    /**
     * Folds left to right, so [a, b, c] gives File(File(a, b), c); reduce throws on an empty list,
     * which no caller passes.
     */
    private fun joinPaths(elements: List<String>): String = elements.reduce{ acc, path -> File(acc, path).toString() }
    /**
     * Keeps text after the last slash and before the first question mark: "docs/scan.pdf?v=2"
     * gives "scan.pdf"; a string with no slash is kept whole, and a trailing slash gives an empty
     * name.
     */
    fun fileNameFromUri(uri: String): String = uri.substringAfterLast("/").substringBefore("?")

    /**
     * Throws IOException unless the canonical path lies below the provider folder; canonical paths
     * resolve segments such as .. and symbolic links, so a URL ending in .. cannot climb out.
     */
    private fun requireInsideProviderDirectory(file: File, attachment: Attachment, context: Context): File {
        val providerDirectory = File(
            joinPaths(
                listOf(
                    getAttachmentsDirectory(context),
                    getProviderDirectory(attachment.userIdentifier, attachment.provider.identifier)
                )
            )
        )
        // The trailing separator stops a sibling folder p10 from matching base p1, and also
        // rejects the provider folder itself.
        val basePath = providerDirectory.canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(basePath)) {
            throw IOException("Attachment path outside of provider directory")
        }
        return file
    }

    fun buildFilePath(
        userIdentifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        resourceId: String,
        attachmentId: String,
        context: Context
    ): String  {
        val filePath = getProviderDirectory(userIdentifier, providerIdentifier)
        return joinPaths(
            listOf(
                getAttachmentsDirectory(context),
                filePath,
                resourceId,
                attachmentId
            )
        )
    }

    override fun findFile(attachment: Attachment, context: Context): File? {
        attachment.url?.let { url ->
            try {
                val fileName = fileNameFromUri(url)
                // The URL's file name fills the resourceId segment and is appended again as the
                // final segment below.
                val attachmentUri = buildFilePath(
                    attachment.userIdentifier,
                    attachment.provider.identifier,
                    fileName,
                    attachment.attachmentId,
                    context
                )
                // A path outside the provider folder throws and is caught below, so it returns
                // null like a missing file.
                val file = requireInsideProviderDirectory(File(attachmentUri, fileName), attachment, context)
                return if(file.exists()) file else null
            } catch (e: Exception){
                Timber.d("getFile: IO Exception trying to save attachment: %s",attachment.url)
            }
        }
        return null
    }

    override fun saveFile(attachment: Attachment, byteArray: ByteArray, context: Context): File? {
        attachment.url?.let { url ->
            try {
                val fileName = fileNameFromUri(url)
                val attachmentUri = buildFilePath(
                    attachment.userIdentifier,
                    attachment.provider.identifier,
                    fileName,
                    attachment.attachmentId,
                    context
                )
                val directory = File(attachmentUri)
                // Both the file and its directory are checked before mkdirs, so no folder is
                // created outside the provider tree.
                val file = requireInsideProviderDirectory(File(directory, fileName), attachment, context)
                requireInsideProviderDirectory(directory, attachment, context)
                directory.mkdirs() // Make recursively if not existing
                // FileOutputStream truncates an existing file, so saving again replaces earlier
                // bytes; if mkdirs failed, this constructor throws and null is returned.
                FileOutputStream(file).use { fos ->
                    fos.write(byteArray, 0, byteArray.size)
                    fos.flush()
                }
                return file
            } catch (e: IOException){
                Timber.d("SaveFile: IO Exception trying to save attachment: %s",attachment.url)
            } catch (e: Exception){
                Timber.d("SaveFile: Exception trying to save attachment: %s",attachment.url)
            }
        }
        return null
    }

    override fun clearProviderFiles(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>, context: Context) {
        val providerAttachmentsPath = joinPaths(
            listOf(
                getAttachmentsDirectory(context),
                getProviderDirectory(userIdentifier, providerIdentifier)
            )
        )

        val providerAttachmentsDirectory = File(providerAttachmentsPath)
        try {
            // deleteRecursively reports partial failure by returning false, which is not checked;
            // the catches only see thrown exceptions.
            providerAttachmentsDirectory.deleteRecursively()
        } catch (e: IOException) {
            Timber.d("clearProviderFiles: IO Exception trying to delete attachment: $providerAttachmentsPath")
        } catch (e: Exception) {
            Timber.d("clearProviderFiles: Exception trying to delete attachment: $providerAttachmentsPath")
        }
    }
}
