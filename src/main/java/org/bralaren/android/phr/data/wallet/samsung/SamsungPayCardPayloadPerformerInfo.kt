package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

/**
 * Information about the performer, kept as a name string plus an optional
 * identity-assurance level.
 */
@Serializable
data class SamsungPayCardPayloadPerformerInfo(
    val name: String? = null,
    val identityAssuranceLevel: String? = null,
)
