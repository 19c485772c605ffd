package org.bralaren.android.phr.ui.healthcard.healthlink

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/** Navigation from the health-link screens to the health-card wallet. */
object WalletNavigation {
    fun toWallet(): NavDirections = ActionOnlyNavDirections(R.id.ingest_ips_to_wallet)
}
