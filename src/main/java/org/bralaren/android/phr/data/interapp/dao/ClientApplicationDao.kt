/*
 * Room DAO for client applications. It bulk-inserts with replacement and looks up an application
 * by package name or identifier. It also offers a Flow that emits the matching application, or
 * null, again on each table change, and a full list ordered by created_date.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.ClientApplication

@Dao
interface ClientApplicationDao {
    /**
     * REPLACE lets a list be written again to refresh rows: each conflicting row is overwritten
     * rather than aborting the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(applications: List<ClientApplication>)

    /**
     * Returns null when no row matches, and LIMIT 1 keeps the result to one row.
     */
    @Query("SELECT * FROM client_application_table WHERE package_name = :packageName LIMIT 1")
    suspend fun findByPackageName(packageName: String): ClientApplication?

    @Query("SELECT * FROM client_application_table WHERE package_name = :packageName LIMIT 1")
    fun observeByPackageName(packageName: String): Flow<ClientApplication?>

    /**
     * Oldest applications come first because the order is by created_date ascending.
     */
    @Query("SELECT * FROM client_application_table ORDER BY created_date ASC")
    suspend fun getAll(): List<ClientApplication>

    @Query("SELECT * FROM client_application_table WHERE identifier = :identifier LIMIT 1")
    suspend fun findByIdentifier(identifier: Identifier<ClientApplication>): ClientApplication?
}
