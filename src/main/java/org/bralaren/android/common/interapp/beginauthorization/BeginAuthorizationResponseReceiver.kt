/*
 * Extracts the launch request token from a response Bundle and yields null when either the bundle
 * or its token is missing.
 */
package org.bralaren.android.common.interapp.beginauthorization

import android.os.Bundle
import org.bralaren.android.common.interapp.BaseResponseReceiver

class BeginAuthorizationResponseReceiver protected constructor() :
    BaseResponseReceiver<String>(null, null) {
    override fun parseResponse(bundle: Bundle?): String? = bundle?.let {
        BeginAuthorizationResponse.fromBundle(it)
    }?.authLaunchRequestToken
}
