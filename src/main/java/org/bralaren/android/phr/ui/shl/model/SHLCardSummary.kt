package org.bralaren.android.phr.ui.shl.model

import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

/**
 * What the wallet and SHL screens show of one stored SMART Health Link: its type, texts, logo, the
 * link itself and its issue and expiry times in epoch milliseconds (expiresDate 0 means it never
 * expires).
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
)
