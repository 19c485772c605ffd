/*
 * Groups one encrypted credential with its proxy rows and type rows in a plain holder that has no
 * Room annotations.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedVerifiableCredentialWithProxies(
    val encryptedVerifiableCredential: EncryptedVerifiableCredential,

    val proxies: List<DataProxyForEncryptedVerifiableCredential>,

    val types: List<EncryptedVerifiableCredentialType>
)
