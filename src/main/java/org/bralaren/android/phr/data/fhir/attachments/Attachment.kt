/*
 * Describes one attachment of a stored record: its type, owning user and provider, and an optional
 * URL and optional inline bytes.
 */
package org.bralaren.android.phr.data.fhir.attachments

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider

data class Attachment(
    val type: AttachmentType,
    val preferredFileName: String,
    val provider: DataProvider,
    val userIdentifier: Identifier<User>,
    val resourceId: String,
    val attachmentId: String,
    val url: String?,
    val data: ByteArray?
) {
    fun getTypeName(): String = type.typeName
}
