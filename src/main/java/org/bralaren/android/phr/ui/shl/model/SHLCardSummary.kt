package org.bralaren.android.phr.ui.shl.model

import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

/**
 * What the wallet and SHL screens show of one stored SMART Health Link: its type, texts, logo, the
 * link itself and its issue and expiry times in epoch milliseconds (expiresDate 0 means it never
 * expires). A link past its expiry is revoked: it no longer opens and is shown by its title only.
 */
data class SHLCardSummary(
    val id: String,
    val type: SHLType,
    val title: String,
    val description: String,
    val displayName: String,
    val issuer: String,
    val planName: String?,
    val logoUrl: String?,
    val shlLink: String,
    val issuedDate: Long,
    val expiresDate: Long,
) {
    val isRevoked: Boolean
        get() = expiresDate != 0L && expiresDate <= System.currentTimeMillis()
}
