/*
 * Room query result that embeds a proxy row and loads the credential whose identifier matches that
 * proxy's vc_id column.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.Embedded
import androidx.room.Relation

data class EncryptedVerifiableCredentialWithProxy(
    @Embedded
    val proxy: DataProxyForEncryptedVerifiableCredential,

    @Relation(parentColumn = "vc_id", entityColumn = "identifier", entity = EncryptedVerifiableCredential::class)
    val encryptedVerifiableCredential: EncryptedVerifiableCredential
)
