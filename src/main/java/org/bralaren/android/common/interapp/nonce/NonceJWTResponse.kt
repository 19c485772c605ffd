package org.bralaren.android.common.interapp.nonce

import android.os.Bundle

/**
 * Basic bundle accessors for the nonce JWT response. Clients of [NonceJWTResponseReceiver] will
 * not need to handle bundles directly.
 */
data class NonceJWTResponse(val nonceJWT: String) {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // This key must match the one fromBundle reads.
        bundle.putString("NONCE_JWT", nonceJWT)
        return bundle
    }

    companion object {
        /**
         * Returns null rather than throwing when the key is missing or holds no string.
         */
        fun fromBundle(bundle: Bundle): NonceJWTResponse? {
            val nonceJWT = bundle.getString("NONCE_JWT")
            if (nonceJWT != null) {
                return NonceJWTResponse(nonceJWT)
            }

            return null
        }
    }
}
