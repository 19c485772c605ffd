/*
 * Adapts result Bundles for BaseResponseReceiver, yielding the auth launch request URI string, or
 * null when the bundle or its URI is missing.
 */
package org.bralaren.android.common.interapp.singleauthorization

import android.os.Bundle

import org.bralaren.android.common.interapp.BaseResponseReceiver

class SingleAuthorizationResponseReceiver protected constructor() : BaseResponseReceiver<String>() {
    override fun parseResponse(bundle: Bundle?): String? {
        if (bundle == null) return null
        val response = SingleAuthorizationResponse.fromBundle(bundle) ?: return null
        return response.authLaunchRequestUri
    }
}
