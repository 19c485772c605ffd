package org.bralaren.android.phr.ui.browse

import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.healthcard.HealthCardDetailInfo
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

/**
 * What WalletFragment shows: the current user's health cards and SMART Health Links that are
 * still valid, and whether expired links exist (they are listed by ExpiredWalletFragment).
 */
class WalletModel(
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    private val healthCards: List<HealthCardSummary>,
    private val shlCards: List<SHLCardSummary>,
    private val expiredCards: Boolean,
) {
    fun healthCardSummaries(): List<HealthCardSummary> = healthCards
    fun shlCardSummaries(): List<SHLCardSummary> = shlCards
    fun hasExpiredCards(): Boolean = expiredCards
}

/** One stored SMART Health Card as the wallet stack shows it: its header and its issuer. */
data class HealthCardSummary(
    private val identifier: Identifier<EncryptedVerifiableCredential>,
    val info: HealthCardDetailInfo,
    val issuerSummary: IssuerSummary,
) {
    fun id(): Identifier<EncryptedVerifiableCredential> = identifier

    /** SMART Health Cards carry no expiry claim: a card never expires. */
    fun expiryDate(): Date = NEVER

    private companion object {
        val NEVER = Date(Long.MAX_VALUE)
    }
}

/** Expired SMART Health Links as ExpiredWalletFragment shows them; summaries null until loaded. */
data class ExpiredCardsState(val loading: Boolean, val summaries: List<SHLCardSummary>?)
