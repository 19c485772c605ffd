/*
 * Builds the navigation action from the confirm screen to the card detail screen, with the card
 * list and the index to show as arguments.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Not meant to be instantiated; actions are made through the companion.
 */
class ConfirmAddHealthCardFragmentDirections private constructor() {
    private class ActionConfirmToCardDetail(val index: Int, val cards: Array<String>) : NavDirections {
        override val actionId = R.id.confirm_add_health_card_to_card_detail

        /**
         * A fresh Bundle is built on each read; only index and cards are put in it.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("index", index)
                putStringArray("cards", cards)
            }
    }

    companion object {
        fun actionConfirmToCardDetail(index: Int, cards: Array<String>): NavDirections =
            ActionConfirmToCardDetail(index, cards)
    }
}
