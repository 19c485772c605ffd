/*
 * Data class whose only state is a private nullable byte array, null by default.
 */
package org.bralaren.android.phr.data.mhealth.models

data class EncryptedUnreadableMHealthRecord(
    // TODO: Why is this necessary?
    private var stub: ByteArray? = null
)
