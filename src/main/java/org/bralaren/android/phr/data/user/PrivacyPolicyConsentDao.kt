/*
 * The default Room conflict strategy aborts an insert that repeats an existing user and timestamp.
 */
package org.bralaren.android.phr.data.user

import androidx.room.Dao
import androidx.room.Insert

/**
 *  Database access object for [PrivacyPolicyConsent] objects
 */
@Dao
interface PrivacyPolicyConsentDao {
    @Insert
    suspend fun insert(log: PrivacyPolicyConsent)

}
