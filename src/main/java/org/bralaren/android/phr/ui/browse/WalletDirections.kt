package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/** Navigation from WalletFragment (actions of dashboard_records_navigation). */
object WalletDirections {
    private class WithArguments(override val actionId: Int, override val arguments: Bundle) : NavDirections

    /** To the ways of adding a health card. */
    fun addCard(): NavDirections = ActionOnlyNavDirections(R.id.wallet_to_add_card)

    fun viewExpired(): NavDirections = ActionOnlyNavDirections(R.id.wallet_to_expired_wallet)

    /** To the confirmation of imported cards (compact JWS each), starting with the one at index. */
    fun showCards(index: Int, cards: Array<String>): NavDirections =
        WithArguments(R.id.wallet_to_confirm_add_health_card, Bundle().apply {
            putInt("index", index)
            putStringArray("cards", cards)
        })

    fun healthCard(identifierValue: String): NavDirections =
        WithArguments(R.id.wallet_to_health_card, Bundle().apply { putString("identifierValue", identifierValue) })

    fun shlCard(identifier: String): NavDirections =
        WithArguments(R.id.wallet_to_shl_card_detail, Bundle().apply { putString("identifier", identifier) })
}

/** Navigation from a listed SMART Health Link to its card screen, by the link's identifier. */
object ShlLinks {
    fun parse(identifier: String): NavDirections = WalletDirections.shlCard(identifier)
}
