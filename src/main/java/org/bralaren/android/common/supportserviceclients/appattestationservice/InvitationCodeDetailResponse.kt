/*
 * Carries an invitation code and the gateway ids it permits. kotlinx.serialization decodes it,
 * reading the list from the allowed_gateway_ids key. equals, hashCode and toString are written by
 * hand over both fields.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Models the JSON response carrying an invitation code and the gateway ids it allows.
 */
@Serializable
class InvitationCodeDetailResponse(val code: String, @SerialName("allowed_gateway_ids") val allowed_gateway_ids:List<String>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InvitationCodeDetailResponse) return false

        if (code != other.code) return false
        // List equality is order-sensitive, so the same ids in a different order make two
        // responses unequal.
        if (allowed_gateway_ids != other.allowed_gateway_ids) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + allowed_gateway_ids.hashCode()
        return result
    }

    override fun toString(): String {
        return "InvitationCodeDetailResponse(code=$code, allowed_gateway_ids=$allowed_gateway_ids)"
    }
}
