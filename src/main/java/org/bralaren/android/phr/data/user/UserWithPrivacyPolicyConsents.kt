/*
 * A Room result that joins a User with every consent row whose user_id equals its identifier.
 */
package org.bralaren.android.phr.data.user

import androidx.room.Embedded
import androidx.room.Relation

data class UserWithPrivacyPolicyConsents(
    @Embedded val user: User,
    @Relation(
        parentColumn = "identifier",
        entityColumn = "user_id"
    )
    val consents: List<PrivacyPolicyConsent>
)
