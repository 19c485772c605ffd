/*
 * Room DAO for authorization response codes: it inserts a code, updates its state by identifier,
 * and reads it back by identifier.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode

@Dao
interface AuthorizationResponseCodeDao {
    /**
     * ABORT makes a conflicting insert throw, so a stored code is never silently replaced.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCode(code: AuthorizationResponseCode)

    /**
     * The result counts the updated rows, and 0 means the identifier was not found.
     */
    @Query("UPDATE authorization_response_code_table SET state = :state WHERE identifier = :identifier ")
    suspend fun updateState(identifier: Identifier<AuthorizationResponseCode>, state: AuthorizationResponseCode.State): Int

    /**
     * Returns null when no code has the identifier.
     */
    @Query("SELECT * FROM authorization_response_code_table WHERE identifier is :identifier LIMIT 1")
    suspend fun findByIdentifier(identifier: Identifier<AuthorizationResponseCode>): AuthorizationResponseCode?
}
