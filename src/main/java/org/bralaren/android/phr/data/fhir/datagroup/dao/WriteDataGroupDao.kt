/*
 * Room DAO that reads, inserts and deletes write data groups by identifier; on a clashing key,
 * insertion aborts with a constraint error instead of replacing the row.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup

@Dao
interface WriteDataGroupDao {
    @Query("SELECT * FROM write_data_group_table WHERE identifier is :identifier LIMIT 1")
    suspend fun getDataGroup(identifier: Identifier<WriteDataGroup>): WriteDataGroup?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertDataGroup(writeDataGroup: WriteDataGroup)

    /**
     * Uses = rather than IS; returns the number of rows deleted, 0 when the identifier is unknown.
     */
    @Query("DELETE FROM write_data_group_table WHERE identifier = :identifier")
    suspend fun deleteDataGroup(identifier: Identifier<WriteDataGroup>): Int
}
