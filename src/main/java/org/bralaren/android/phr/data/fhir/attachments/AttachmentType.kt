package org.bralaren.android.phr.data.fhir.attachments

/**
 * The kind of an [Attachment]; its type name is what Attachment.getTypeName reports.
 */
interface AttachmentType {
    val typeName: String
}
