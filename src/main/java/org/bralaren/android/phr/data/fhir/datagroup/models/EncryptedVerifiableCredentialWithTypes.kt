/*
 * Bundles an encrypted verifiable credential with the list of its credential type rows.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedVerifiableCredentialWithTypes(
    val encryptedVerifiableCredential: EncryptedVerifiableCredential,
    val vcTypes: List<EncryptedVerifiableCredentialType>
)
