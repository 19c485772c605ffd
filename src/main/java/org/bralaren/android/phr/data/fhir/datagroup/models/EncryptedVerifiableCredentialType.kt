/*
 * Defines a Room row that records one type string for an encrypted verifiable credential. The
 * composite key on vc_id and type lets a credential have several types, each at most once.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

import java.util.Date

import org.bralaren.android.phr.data.Identifier

/**
 * Deleting the parent credential also deletes its type rows.
 */
@Entity(
    tableName = "encrypted_verifiable_credential_type_table",
    primaryKeys = ["vc_id", "type"],
    foreignKeys = [
        ForeignKey(entity = EncryptedVerifiableCredential::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("vc_id"),
        onDelete = ForeignKey.CASCADE
    )]
)
data class EncryptedVerifiableCredentialType(
    @ColumnInfo(name = "vc_id")
    val vcId: Identifier<EncryptedVerifiableCredential>,
    @ColumnInfo(name = "type")
    val type: String,
    @ColumnInfo(name = "create_date")
    val createDate: Date
)
