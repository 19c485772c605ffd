/*
 * Defines a Room table row that holds one encrypted verifiable credential JWT for a user.
 * Alongside the JWT it keeps a digest, the fetch and issue times, and optional links to a source
 * write data group and a data provider. Each row is tied to a User through user_id.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

import java.util.Date

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

/**
 * Deleting a User row cascades to its credentials, and from there through the type table's own
 * cascade to their type rows. The non-unique user_id index backs this foreign key and lookups by
 * user.
 */
@Entity(
    tableName = "encrypted_verifiable_credential_table",
    foreignKeys = [
        ForeignKey(entity = User::class,
            parentColumns = arrayOf("identifier"),
            childColumns = arrayOf("user_id"),
            onDelete = ForeignKey.CASCADE
        )],
    indices = [Index(value = ["user_id"], unique = false)]
)
data class EncryptedVerifiableCredential(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<EncryptedVerifiableCredential>,

    @ColumnInfo(name = "sub_did_short_identifier")
    var subDIDShortIdentifier: String?,

    @ColumnInfo(name = "iss_did_short_identifier")
    var issDIDShortIdentifier: String,

    @ColumnInfo(name = "source_data_group_id")
    val sourceDataGroupId: Identifier<WriteDataGroup>?,

    @ColumnInfo(name = "provider_id")
    val providerId: Identifier<DataProvider>?,

    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,

    @ColumnInfo(name = "fetched_time")
    val fetchedTime: Date,

    @ColumnInfo(name = "issued_time")
    val issuedTime: Long,

    @ColumnInfo(name = "encrypted_vc_jwt")
    val encryptedVCJWT: ByteArray,

    @ColumnInfo(name = "digest")
    val digest: ByteArray,
)
