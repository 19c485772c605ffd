/*
 * Room DAO for authorization_consent_table. It inserts consents, finds them by identifier, by a
 * set of identifiers, or by app and user, and streams them per user or per user and app as Flows.
 * It also lists the distinct app ids and deletes a consent by identifier. The list queries order
 * by create_date ascending, so the oldest consent comes first.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.user.User

@Dao
interface AuthorizationConsentDao {

    /**
     * REPLACE makes an insert that conflicts with a stored row overwrite that row instead of
     * throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConsent(consent: AuthorizationConsent)

    /**
     * An empty set yields an empty list, and identifiers with no row are skipped, so the result
     * can be shorter than ids.
     */
    @Query("SELECT * FROM authorization_consent_table WHERE identifier in (:ids) ORDER BY create_date ASC")
    suspend fun findByIdentifiers(ids: Set<Identifier<AuthorizationConsent>>): List<AuthorizationConsent>

    @Query("SELECT * FROM authorization_consent_table WHERE identifier = :identifier LIMIT 1")
    suspend fun findByIdentifier(identifier: Identifier<AuthorizationConsent>): AuthorizationConsent?

    @Query("SELECT * FROM authorization_consent_table WHERE app_id is :appId AND user_id is :userIdentifier ORDER BY create_date ASC")
    suspend fun findByAppAndUser(appId: String, userIdentifier: Identifier<User>): List<AuthorizationConsent>

    /**
     * Room re-runs the query and emits the whole list again whenever the table changes, so
     * collectors see new or deleted consents without polling.
     */
    @Query("SELECT * FROM authorization_consent_table WHERE user_id is :userId ORDER BY create_date ASC")
    fun observeByUser(userId: Identifier<User>): Flow<List<AuthorizationConsent>>

    @Query("SELECT * FROM authorization_consent_table WHERE user_id is :userId AND app_id is :appId ORDER BY create_date ASC")
    fun observeByUserAndApp(userId: Identifier<User>, appId: String): Flow<List<AuthorizationConsent>>

    /**
     * DISTINCT removes duplicate app ids, but the result is still a List with no guaranteed order.
     */
    @Query("SELECT DISTINCT app_id FROM authorization_consent_table")
    suspend fun getAppIds(): List<String>

    /**
     * Deleting an identifier that has no row changes nothing and does not throw.
     */
    @Query("DELETE FROM authorization_consent_table WHERE identifier is :id")
    suspend fun deleteByIdentifier(id: Identifier<AuthorizationConsent>)
}
