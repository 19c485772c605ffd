/*
 * Turns record identifiers into UTF-8 bytes, and encodeRecordAndGroup joins the two ids with no
 * separator, e.g. "r1" and "g2" give the bytes of "r1g2".
 */
package org.bralaren.android.common.interapp.mhealth

object MHealthEncryption {

    fun encodeRecordId(recordId: String) : ByteArray {
        return recordId.toByteArray(charset = Charsets.UTF_8)
    }

    fun encodeRecordAndGroup(recordId: String, dataGroupId: String) : ByteArray {
        return (recordId + dataGroupId).toByteArray(charset = Charsets.UTF_8)
    }
}
