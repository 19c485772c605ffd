/*
 * Holds one SMART Health Link with its title, issuer, plan and holder details, as a value
 * kotlinx.serialization can encode.
 */
package org.bralaren.android.phr.data.healthcards

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

/**
 * Three fields use different JSON keys (shl, issuedAt, expiresAt), and groupId and memberId
 * default to null when absent.
 */
@Serializable
data class SHLBundle(
    val type: SHLType,
    val shlId: String,
    val title: String,
    @SerialName("shl")
    val smartHealthLink: String,
    @SerialName("issuedAt")
    val issuedDate: Long,
    @SerialName("expiresAt")
    val expiresDate: Long,
    val name: String,
    val issuer: String,
    val issuerLogo: String?,
    val planName: String?,
    val groupId: String? = null,
    val memberId: String? = null,
)

/**
 * What the wallet and SHL screens show of this link; the dates are given by the caller, which may
 * take them from the stored record rather than from the bundle.
 */
fun SHLBundle.toSHLCardSummary(expiresDate: Long, issuedDate: Long) = SHLCardSummary(
    id = shlId,
    type = type,
    title = title,
    description = planName ?: title,
    displayName = name,
    issuer = issuer,
    planName = planName,
    logoUrl = issuerLogo,
    shlLink = smartHealthLink,
    issuedDate = issuedDate,
    expiresDate = expiresDate,
)
