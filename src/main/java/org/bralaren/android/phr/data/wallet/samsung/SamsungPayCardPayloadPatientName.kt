/*
 * Holds a serializable patient name whose given and family parts are both optional and default to
 * null.
 */
package org.bralaren.android.phr.data.wallet.samsung

import kotlinx.serialization.Serializable

@Serializable
data class SamsungPayCardPayloadPatientName(
    val given: String? = null,
    val family: String? = null,
)
