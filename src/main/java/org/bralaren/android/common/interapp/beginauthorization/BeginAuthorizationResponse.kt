/*
 * Carries the auth launch request token through a Bundle. toBundle and fromBundle use the same
 * key, and fromBundle returns null when that key is absent.
 */
package org.bralaren.android.common.interapp.beginauthorization

import android.os.Bundle

data class BeginAuthorizationResponse(
    val authLaunchRequestToken: String
) {
    fun toBundle() = Bundle().apply {
        putString("AUTH_LAUNCH_REQUEST_TOKEN", authLaunchRequestToken)
    }

    companion object {
        fun fromBundle(bundle: Bundle): BeginAuthorizationResponse? =
            bundle.getString("AUTH_LAUNCH_REQUEST_TOKEN")?.let {
                BeginAuthorizationResponse(it)
            }
    }
}
