package org.bralaren.android.phr.accountsummary

import android.graphics.Bitmap
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument

/**
 * What the account summary screen shows for the signed-in user.
 */
data class AccountSummaryInfo(
    val user: User,
    val profilePicture: Bitmap?,
    val linkedProviders: List<DataProviderWithAuthAndDataSyncEventIds>,
    val connections: List<ConnectionType>,
    val clientAppInterfaceElements: Map<String, ClientApplicationInterfaceElements>,
    val isBiometricAuthEnabled: Boolean,
    val did: DidDocument?
)
