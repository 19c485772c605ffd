/*
 * Carries an identity token inside a Bundle under the IDENTITY_TOKEN key, which toBundle and
 * fromBundle share.
 */
package org.bralaren.android.common.interapp.identitytoken.service

import android.os.Bundle

data class IdentityTokenResponse(
    val identityToken: String
) {
    fun toBundle(): Bundle {
        return Bundle().also {
            it.putString("IDENTITY_TOKEN", identityToken)
        }
    }

    companion object {
        fun fromBundle(bundle: Bundle): IdentityTokenResponse? {
            // Returns null rather than throwing when the key is absent.
            return bundle.getString("IDENTITY_TOKEN")?.let(::IdentityTokenResponse)
        }
    }
}
