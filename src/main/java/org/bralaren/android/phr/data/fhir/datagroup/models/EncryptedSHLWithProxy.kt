/*
 * Pairs a single proxy row with the encrypted SHL it points to.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedSHLWithProxy(
    val proxy: DataProxyForEncryptedSHL,
    val encryptedSHL: EncryptedSHL
)
