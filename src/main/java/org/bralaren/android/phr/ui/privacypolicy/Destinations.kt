package org.bralaren.android.phr.ui.privacypolicy

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Where the privacy-policy consent screen leads.
 */
object Destinations {
    /** Declining the policy leads to the screen that offers export and account removal. */
    fun home(): NavDirections = ActionOnlyNavDirections(R.id.privacy_policy_consent_denied_action)
}
