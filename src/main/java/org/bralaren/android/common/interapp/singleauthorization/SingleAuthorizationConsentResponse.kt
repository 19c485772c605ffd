/*
 * Holds encrypted content bytes; the empty companion lets extension functions attach to the type.
 */
package org.bralaren.android.common.interapp.singleauthorization

data class SingleAuthorizationConsentResponse(
    val encryptedContent: ByteArray
) {
    companion object
}
