/*
 * Room DAO that appends update events for read data groups and reads them back newest first,
 * filtered by group and date. DataQueryDao.queryUpdateEvents queries the same table through a raw
 * cursor.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import java.util.Date

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent

@Dao
interface ReadDataGroupUpdateEventDao {
    @Query("SELECT * FROM read_data_group_update_event_table WHERE read_data_group_id IS :readDataGroupId ORDER BY create_date DESC")
    suspend fun getEventsForDataGroup(readDataGroupId: Identifier<ReadDataGroup>): List<ReadDataGroupUpdateEvent>

    /**
     * Not limited to one data group, so it returns events from every group created after the given
     * date.
     */
    @Query("SELECT * FROM read_data_group_update_event_table WHERE create_date > :after ORDER BY create_date DESC")
    suspend fun getEventsAfter(after: Date): List<ReadDataGroupUpdateEvent>

    /**
     * Both date bounds are exclusive, so events created exactly at after or before are not
     * returned.
     */
    @Query("SELECT * FROM read_data_group_update_event_table WHERE read_data_group_id IS :readDataGroupId AND create_date > :after AND create_date < :before ORDER BY create_date DESC")
    suspend fun getEventsBetween(readDataGroupId: Identifier<ReadDataGroup>, after: Date, before: Date): List<ReadDataGroupUpdateEvent>

    /**
     * ABORT makes a duplicate key fail the call, and because Room runs the list insert in one
     * transaction, none of the events are stored.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEvents(events: List<ReadDataGroupUpdateEvent>)
}
