/*
 * Stores an app's name, icon bytes and creation date as a Room row in
 * client_application_metadata_table. The unique index on app_id allows only one row per app id.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

import java.util.Date

import org.bralaren.android.phr.data.Identifier

@Entity(
    tableName = "client_application_metadata_table",
    primaryKeys = arrayOf("identifier"),
    indices = [
        Index(value = ["app_id"], unique = true)
    ]
)
/**
 * Because icon is a ByteArray, the generated equals compares it by reference, so two rows with the
 * same icon bytes are not equal.
 */
data class ClientApplicationMetadata (
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<ClientApplicationMetadata>,
    @ColumnInfo(name = "app_id")
    val appId: String,
    @ColumnInfo(name = "icon")
    val icon: ByteArray,
    @ColumnInfo(name = "app_name")
    val appName: String,
    @ColumnInfo(name = "create_date")
    val createDate: Date
)
