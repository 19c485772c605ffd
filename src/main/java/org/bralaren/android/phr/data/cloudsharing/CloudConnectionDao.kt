/*
 * Room DAO for cloud connections and their authorization consents. The Flow queries re-emit
 * whenever the tables they read change, while the suspend methods read, insert or update single
 * rows.
 */
package org.bralaren.android.phr.data.cloudsharing

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection

@Dao
interface CloudConnectionDao {
    @Query("SELECT * FROM CloudConnection")
    fun observeAllCloudConnections(): Flow<List<CloudConnection>>

    /**
     * A consent matches only when the partner, the user and the exact deeplink JWT string all
     * match. LIMIT 1 picks one row if several match, and the result is null when none do.
     */
    @Query("SELECT * FROM CloudAuthorizationConsent WHERE partner = :partnerId AND user = :userIdentifier AND partnerDeeplinkJwt = :partnerDeeplinkJwt LIMIT 1")
    suspend fun getCloudConsent(
        partnerId: Identifier<CloudSharingPartner>, userIdentifier: Identifier<User>, partnerDeeplinkJwt: String
    ): CloudAuthorizationConsent?

    @Query("SELECT * FROM cloud_authorization_consent_table WHERE identifier = :identifier LIMIT 1")
    suspend fun getCloudConsentById(identifier: Identifier<CloudAuthorizationConsent>): CloudAuthorizationConsent?

    @Transaction
    @Query("SELECT * FROM CloudConnection WHERE user = :userIdentifier")
    fun observeCloudConnections(userIdentifier: Identifier<User>): Flow<List<CloudConnection>>

    @Transaction
    @Update
    suspend fun updateCloudConnection(cloudConnection: CloudConnection)

    /**
     * REPLACE makes a save with an existing primary key overwrite that row instead of failing.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveCloudConnection(cloudConnection: CloudConnection)

    /**
     * This query has no LIMIT, so when several rows match, Room returns the first one read.
     */
    @Transaction
    @Query("SELECT * FROM CloudConnection WHERE partner = :partnerId AND user = :userIdentifier")
    suspend fun getCloudConnection(partnerId: Identifier<CloudSharingPartner>, userIdentifier: Identifier<User>): CloudConnection?

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveCloudAuthorizationConsent(cloudAuthorizationConsent: CloudAuthorizationConsent)
}
