/*
 * Room entity that links a data group to an encrypted verifiable credential, with one row per pair
 * because the two ids form the primary key. Deleting the referenced data group, credential or user
 * removes the row by cascade. The row also carries its source group, an optional provider, the
 * fetch time, the encrypted_dek bytes and a credential digest.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

/**
 * user_id has a non-unique index. data_group_source_id and provider_id have no foreign key, so
 * they are not checked against other tables.
 */
@Entity(
    tableName = "data_proxy_for_vc",
    primaryKeys = ["data_group_id", "vc_id"],
    indices = [
        Index(value = ["user_id"], unique = false),
    ],
    foreignKeys = [
        ForeignKey(
            entity = ReadDataGroup::class,
            parentColumns = ["identifier"],
            childColumns = ["data_group_id"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = EncryptedVerifiableCredential::class,
            parentColumns = ["identifier"],
            childColumns = ["vc_id"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = User::class,
            parentColumns = ["identifier"],
            childColumns = ["user_id"],
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
data class DataProxyForEncryptedVerifiableCredential(
    @ColumnInfo(name = "data_group_id") val dataGroupId: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "vc_id") val identifier: Identifier<EncryptedVerifiableCredential>,
    @ColumnInfo(name = "data_group_source_id") val sourceDataGroupId: Identifier<WriteDataGroup>,
    @ColumnInfo(name = "provider_id") val providerId: Identifier<DataProvider>?,
    @ColumnInfo(name = "user_id") val userId: Identifier<User>,
    @ColumnInfo(name = "fetched_time") val fetchedTime: Date,
    @ColumnInfo(name = "encrypted_dek") val encryptedDEK: ByteArray,
    @ColumnInfo(name = "vc_digest") val vcDigest: ByteArray,
)
