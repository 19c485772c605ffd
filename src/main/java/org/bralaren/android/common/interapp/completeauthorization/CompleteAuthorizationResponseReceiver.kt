/*
 * Receives the result of a complete-authorization call and turns its Bundle into a
 * CompleteAuthorizationResponse through fromBundle.
 */
package org.bralaren.android.common.interapp.completeauthorization

import android.os.Bundle
import org.bralaren.android.common.interapp.BaseResponseReceiver

class CompleteAuthorizationResponseReceiver protected constructor(): BaseResponseReceiver<CompleteAuthorizationResponse>(null, null) {
    /**
     * A null bundle, or one without the JWT field, yields null.
     */
    override fun parseResponse(bundle: Bundle?): CompleteAuthorizationResponse? {
        return bundle?.let {
            CompleteAuthorizationResponse.fromBundle(it)
        }
    }
}
