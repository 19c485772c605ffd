package org.bralaren.android.phr.data.dataprovider

import net.openid.appauth.AuthState

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * Only connectedDIDShortIdentifier can be reassigned. patientId is null until the token exchange
 * names the patient.
 */
data class SMARTDataProviderAuthState(
    val identifier: String,
    val providerId: Identifier<DataProvider>,
    val userId: Identifier<User>,
    val patientId: String?,
    val authState: AuthState,
    var connectedDIDShortIdentifier: String?,
)
