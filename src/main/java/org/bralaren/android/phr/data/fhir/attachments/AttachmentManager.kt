/*
 * Contract for finding, writing and bulk-deleting cached attachment files scoped by user and
 * provider; find and save return null without a file.
 */
package org.bralaren.android.phr.data.fhir.attachments

import android.content.Context
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import java.io.File

interface AttachmentManager {

    fun findFile(attachment: Attachment, context: Context): File?
    fun saveFile(attachment: Attachment, byteArray: ByteArray, context: Context): File?
    fun clearProviderFiles(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>, context: Context)
}
