/*
 * Room data access for the DID table. Insert aborts and throws when the short identifier or the
 * user identifier already exists.
 */
package org.bralaren.android.phr.data.did

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Dao
interface DIDDao {

    @Query("SELECT * FROM ch_did_table WHERE short_identifier = :didShortIdentifier LIMIT 1")
    suspend fun findByShortIdentifier(didShortIdentifier: String): CHDID?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(chdid: CHDID)

    /**
     * The Flow re-emits whenever the table changes and emits null while the user has no DID.
     * Because the user index is unique, LIMIT 1 returns the only match.
     */
    @Query("SELECT * FROM ch_did_table WHERE user_identifier = :userIdentifier LIMIT 1")
    fun findByUserIdentifier(userIdentifier: Identifier<User>): Flow<CHDID?>
}
