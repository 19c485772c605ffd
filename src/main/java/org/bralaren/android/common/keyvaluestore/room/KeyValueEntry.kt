/*
 * Room row holding one byte-array value; the composite key lets a name repeat across namespaces,
 * never within one.
 */
package org.bralaren.android.common.keyvaluestore.room

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "key_value_store_table",
    primaryKeys = ["name", "namespace"]
)
data class KeyValueEntry(
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "namespace")
    val namespace: String,
    @ColumnInfo(name = "value")
    val value: ByteArray
)
