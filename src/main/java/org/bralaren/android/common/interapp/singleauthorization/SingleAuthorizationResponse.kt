/*
 * Reads the auth launch request URI from a result Bundle, giving null when that key is absent.
 */
package org.bralaren.android.common.interapp.singleauthorization

import android.os.Bundle

data class SingleAuthorizationResponse(val authLaunchRequestUri: String) {
    companion object {
        fun fromBundle(bundle: Bundle): SingleAuthorizationResponse? =
            bundle
                .getString("AUTH_LAUNCH_REQUEST_URI")?.let {
                    SingleAuthorizationResponse(authLaunchRequestUri = it)
                }
    }
}
