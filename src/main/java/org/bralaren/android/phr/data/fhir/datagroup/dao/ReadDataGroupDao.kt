/*
 * Room DAO for read data groups: listing them by date added, looking one up by id, finding the
 * root group, counting, inserting, updating and deleting groups, and changing only a group's
 * state.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

@Dao
interface ReadDataGroupDao {
    /**
     * Not a suspend function, so the query runs on the calling thread.
     */
    @Query("SELECT * FROM read_data_group_table ORDER BY date_added ASC")
    fun getAllOrderedByDateAdded(): List<ReadDataGroup>

    @Query("SELECT * FROM read_data_group_table WHERE identifier is :identifier LIMIT 1")
    suspend fun getById(identifier: Identifier<ReadDataGroup>): ReadDataGroup?

    @Query("SELECT COUNT(*) FROM read_data_group_table")
    suspend fun countDataGroups(): Int

    /**
     * Matches rows whose is_root flag is 1; if several do, LIMIT 1 returns one of them.
     */
    @Query("SELECT * FROM read_data_group_table WHERE is_root = 1 LIMIT 1")
    suspend fun getRootDataGroup(): ReadDataGroup

    @Query("DELETE FROM read_data_group_table WHERE identifier = :identifier")
    suspend fun deleteById(identifier: Identifier<ReadDataGroup>): Int

    /**
     * ABORT makes an insert with an existing identifier fail with a constraint exception instead
     * of overwriting the group.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertDataGroup(dataGroup: ReadDataGroup)

    @Update
    suspend fun updateDataGroup(dataGroup: ReadDataGroup)

    /**
     * Changes only the state column and returns the number of rows updated, which is 0 for an
     * unknown identifier.
     */
    @Query("UPDATE read_data_group_table SET state = :state WHERE identifier = :identifier ")
    suspend fun updateState(identifier: Identifier<ReadDataGroup>, state: ReadDataGroup.State): Int
}
