/*
 * The default Room conflict strategy aborts an insert that repeats an existing user and timestamp.
 */
package org.bralaren.android.phr.data.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier

/**
 *  Database access object for [PrivacyPolicyConsent] objects
 */
@Dao
interface PrivacyPolicyConsentDao {
    @Insert
    suspend fun insert(consent: PrivacyPolicyConsent)

    /** How many times the user has consented; none means the app must ask. */
    @Query("SELECT COUNT(*) FROM privacy_policy_consent_table WHERE user_id = :userId")
    suspend fun countForUser(userId: Identifier<User>): Int

}
