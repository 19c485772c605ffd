package org.bralaren.android.common.interapp.nonce

import android.os.Bundle
import org.bralaren.android.common.interapp.BaseResponseReceiver

/**
 * Handles the response to a [NonceJWTRequest]. The nonce JWT is read from the result [Bundle].
 */
class NonceJWTResponseReceiver protected constructor() : BaseResponseReceiver<String?>(null, null) {
    /**
     * A missing bundle and a bundle without the JWT both give null, never an exception.
     */
    override fun parseResponse(bundle: Bundle?): String? =
        if (bundle != null)
            NonceJWTResponse.fromBundle(bundle)?.nonceJWT
        else
            null
}
