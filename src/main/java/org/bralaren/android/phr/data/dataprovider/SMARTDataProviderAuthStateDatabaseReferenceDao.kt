/*
 * Room DAO for the auth-state reference table. The abstract queries use the raw identifier column,
 * and the ProviderAndUser wrappers build that key with buildIdentifier, so callers never put it
 * together themselves. insert replaces any row with the same key, so it serves for both create and
 * update.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase

import kotlinx.coroutines.flow.Flow

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Dao
abstract class SMARTDataProviderAuthStateDatabaseReferenceDao(
    database: RoomDatabase
) {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(item: SMARTDataProviderAuthStateDatabaseReference)

    /**
     * Rows come back sorted by the composite key, which puts them in order of the provider's
     * string form first.
     */
    @Query("SELECT * FROM data_provider_auth_state_database_reference_table ORDER BY identifier ASC")
    abstract suspend fun getAll(): List<SMARTDataProviderAuthStateDatabaseReference>

    /**
     * Returns null when no row has the key.
     */
    @Query("SELECT * FROM data_provider_auth_state_database_reference_table WHERE identifier = :identifier LIMIT 1")
    abstract suspend fun getByIdentifier(
        identifier: String
    ): SMARTDataProviderAuthStateDatabaseReference?

    suspend fun getByProviderAndUser(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): SMARTDataProviderAuthStateDatabaseReference? {
        return getByIdentifier(
            SMARTDataProviderAuthStateDatabaseReference.buildIdentifier(providerId, userId)
        )
    }

    /**
     * Room emits again whenever the table changes, including null after the row is deleted.
     */
    @Query("SELECT * FROM data_provider_auth_state_database_reference_table WHERE identifier = :identifier LIMIT 1")
    abstract fun observeByIdentifier(
        identifier: String
    ): Flow<SMARTDataProviderAuthStateDatabaseReference?>

    fun observeByProviderAndUser(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): Flow<SMARTDataProviderAuthStateDatabaseReference?> {
        return observeByIdentifier(
            SMARTDataProviderAuthStateDatabaseReference.buildIdentifier(providerId, userId)
        )
    }

    /**
     * Removes the rows of every user and provider.
     */
    @Query("DELETE FROM data_provider_auth_state_database_reference_table")
    abstract suspend fun deleteAll()

    /**
     * Returns the number of rows removed: 1 for a stored pair, 0 otherwise.
     */
    @Query("DELETE FROM data_provider_auth_state_database_reference_table WHERE identifier is :identifier")
    abstract suspend fun deleteByIdentifier(identifier: String): Int

    suspend fun deleteByProviderAndUser(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): Int {
        return deleteByIdentifier(
            SMARTDataProviderAuthStateDatabaseReference.buildIdentifier(providerId, userId)
        )
    }
}
