/*
 * Wraps the serialized complete-authorization response JWT for transfer in a Bundle. toBundle and
 * fromBundle share one private key, so they round-trip.
 */
package org.bralaren.android.common.interapp.completeauthorization

import android.os.Bundle

data class CompleteAuthorizationResponse(
    val completeAuthResponseJWT: String
) {
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(FIELD_NAME, completeAuthResponseJWT)
        }
    }

    companion object {
        private const val FIELD_NAME = "COMPLETE_AUTH_RESPONSE_JWT"

        /**
         * A bundle without the key yields null rather than an exception.
         */
        public fun fromBundle(bundle: Bundle): CompleteAuthorizationResponse? {
            return bundle.getString(FIELD_NAME)?.let { serializedJwt ->
                CompleteAuthorizationResponse(serializedJwt)
            }
        }
    }
}
