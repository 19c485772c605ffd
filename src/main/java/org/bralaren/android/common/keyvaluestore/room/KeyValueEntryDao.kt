/*
 * Room queries over the key-value table: single-row lookup, exact and prefix deletes, and an
 * insert that overwrites any row sharing its name and namespace.
 */
package org.bralaren.android.common.keyvaluestore.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface KeyValueEntryDao {
    /**
     * The composite key permits at most one match, so lookup yields that row or null; deletes
     * return how many rows were removed.
     */
    @Query("SELECT * FROM key_value_store_table WHERE name = :name AND namespace = :namespace LIMIT 1")
    suspend fun findByNameAndNamespace(name: String, namespace: String): KeyValueEntry?
    @Query("DELETE FROM key_value_store_table WHERE name = :name AND namespace = :namespace")
    suspend fun deleteByNameAndNamespace(name: String, namespace:String) : Int

    // Deletes every entry whose namespace starts with the given prefix
    @Query("DELETE FROM key_value_store_table WHERE instr(namespace, :namespace) = 1")
    suspend fun deleteByNamespace(namespace: String) : Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(value: KeyValueEntry)
}
