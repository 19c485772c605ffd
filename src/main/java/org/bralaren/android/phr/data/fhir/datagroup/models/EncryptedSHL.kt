/*
 * Room entity holding one user's encrypted SHL payload with its digest, its data group and its
 * issue and fetch times.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * Rows are removed with their User through the cascade, and user_id is indexed for that foreign
 * key.
 */
@Entity(tableName = "encrypted_shl_table",
    indices = [Index("user_id")],
    foreignKeys = [
        ForeignKey(
        entity = User::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("user_id"),
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * The times are Long values here, while the proxy entity uses Date. The byte arrays compare by
 * reference in equals.
 */
data class EncryptedSHL(
    @PrimaryKey
    val identifier: Identifier<EncryptedSHL>,
    val dataGroupId: Identifier<WriteDataGroup>,
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,
    val issuedTime: Long,
    val fetchedTime: Long,
    val encryptedSHLData: ByteArray,
    val digest: ByteArray
)
