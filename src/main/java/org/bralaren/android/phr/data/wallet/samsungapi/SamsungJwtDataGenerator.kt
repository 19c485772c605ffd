/*
 * Plain stand-in for the Samsung Wallet partner data (the first commit has this object empty): the
 * add-to-wallet JWT is signed and encrypted with partner keys (SamsungCertConfig) that Samsung
 * issues and that no config this app receives carries, so the Samsung button stays off and no JWT
 * can be made here.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

import android.content.Context
import org.bralaren.android.phr.data.remoteconfig.RemoteConfig
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

object SamsungJwtDataGenerator {

    /** Whether the config carries the partner keys; RemoteConfig has no field for them. */
    fun isEnabled(remoteConfig: RemoteConfig?): Boolean = false

    fun generateJwt(context: Context, remoteConfig: RemoteConfig?, summary: SHLCardSummary, viewerLink: String): String =
        throw JwtException()
}
