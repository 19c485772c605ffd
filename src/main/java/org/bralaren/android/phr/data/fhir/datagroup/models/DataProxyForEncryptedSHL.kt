/*
 * Room entity that links a data group to an encrypted SHL for one user, carrying an encrypted key,
 * a digest, an issue time and a type label.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import java.util.Date

/**
 * The composite key allows only one row per data group and SHL pair. Deleting the referenced
 * ReadDataGroup, EncryptedSHL or User row cascades and removes this row. The user_id index keeps
 * the User foreign key checks from scanning the table.
 */
@Entity(tableName = "data_proxy_for_shl",
    primaryKeys = ["data_group_id", "shl_id"],
    indices = [Index("user_id")],
    foreignKeys = [
        ForeignKey(
        entity = ReadDataGroup::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("data_group_id"),
        onDelete = ForeignKey.CASCADE
    ), ForeignKey(
        entity = EncryptedSHL::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("shl_id"),
        onDelete = ForeignKey.CASCADE
    ), ForeignKey(
        entity = User::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("user_id"),
        onDelete = ForeignKey.CASCADE
    )
    ]
)
/**
 * The ByteArray fields make the generated equals and hashCode compare by reference, so two
 * instances with equal bytes are not equal.
 */
data class DataProxyForEncryptedSHL(
    @ColumnInfo(name = "data_group_id")
    val dataGroupId: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "shl_id")
    val encryptedShlIdentifier: Identifier<EncryptedSHL>,
    val sourceDataGroupId: Identifier<WriteDataGroup>,
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,
    val issuedTime: Date,
    val encryptedDEK: ByteArray,
    val digest: ByteArray,
    val shlType: String
)
