/*
 * Room queries for the provider table. The suspend methods return one snapshot, while the Flow
 * methods emit again whenever the table changes. Both list queries order providers oldest created
 * first.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier

@Dao
interface DataProviderDao {

    @Query("SELECT * FROM data_provider_table " +
            "WHERE identifier = :identifier LIMIT 1")
    /**
     * Emits null while no row has this identifier, then emits the row once one is inserted.
     */
    fun observeByIdentifier(identifier: Identifier<DataProvider>): Flow<DataProvider?>

    @Query("SELECT * FROM data_provider_table " +
            "ORDER BY created_date ASC")
    suspend fun findAll(): List<DataProvider>

    @Query("SELECT * FROM data_provider_table " +
           "WHERE identifier = :identifier LIMIT 1")
    /**
     * Returns null when no row has this identifier.
     */
    suspend fun findByIdentifier(identifier: Identifier<DataProvider>): DataProvider?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(dataProviders: List<DataProvider>)

    /**
     * Rows with the same created_date come back in no fixed order relative to each other.
     */
    @Query("SELECT * FROM data_provider_table " +
            "ORDER BY created_date ASC")
    fun observeAll(): Flow<List<DataProvider>>

}
