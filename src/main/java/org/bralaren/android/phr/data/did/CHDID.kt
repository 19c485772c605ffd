/*
 * A Room entity holds one user's DID: its short and long identifiers and five keys stored as
 * CHDIDKey values. The short identifier is the primary key, and a unique index on user_identifier
 * allows at most one DID per user. Deleting the user row cascades to delete that user's DID.
 */
package org.bralaren.android.phr.data.did

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Entity(
    tableName = "ch_did_table",
    primaryKeys = ["short_identifier"],
    indices = [Index(value = ["user_identifier"], unique = true)],
    foreignKeys = [
        androidx.room.ForeignKey(
            entity = User::class,
            parentColumns = arrayOf("identifier"),
            childColumns = arrayOf("user_identifier"),
            onDelete = androidx.room.ForeignKey.CASCADE
        )
    ]
)
/**
 * Room can store the Identifier and CHDIDKey fields only through type converters.
 */
data class CHDID(
    @ColumnInfo(name = "short_identifier")
    val shortIdentifier: String,
    @ColumnInfo(name = "long_identifier")
    val longIdentifier: String,
    @ColumnInfo(name = "user_identifier")
    val userIdentifier: Identifier<User>,
    @ColumnInfo(name = "ec_encryption_key")
    val ecEncryptionKey: CHDIDKey,
    @ColumnInfo(name = "rsa_encryption_key")
    val rsaEncryptionKey: CHDIDKey,
    @ColumnInfo(name = "signing_key")
    val signingKey: CHDIDKey,
    @ColumnInfo(name = "update_key")
    val updateKey: CHDIDKey,
    @ColumnInfo(name = "recovery_key")
    val recoveryKey: CHDIDKey
)
