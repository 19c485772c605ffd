/*
 * Builds the typed navigation actions that leave the upload-health-card screen. Each companion
 * function returns a NavDirections: two private classes pack arguments into a fresh Bundle on
 * every read, and ActionOnlyNavDirections covers the actions that carry no arguments.
 */
package org.bralaren.android.phr.ui.addhealthdata

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

class UploadHealthCardFragmentDirections private constructor() {
    /**
     * Not a data class, so two instances compare by identity. A null source is still written under
     * "source".
     */
    private class ActionToImportResults(
        val index: Int,
        val cards: Array<String>,
        val source: String?,
    ) : NavDirections {
        override val actionId = R.id.upload_health_card_to_import_results

        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("index", index)
                putStringArray("cards", cards)
                putString("source", source)
            }
    }

    /**
     * A data class, so two actions with the same filter are equal. The Bundle key
     * "siteListFilterName" differs from the property name.
     */
    private data class ActionToProviderList(val siteListFilter: String) : NavDirections {
        override val actionId = R.id.upload_health_card_to_provider_list

        override val arguments: Bundle
            get() = Bundle().apply { putString("siteListFilterName", siteListFilter) }
    }

    companion object {
        fun actionToImportResults(index: Int, cards: Array<String>, source: String?): NavDirections =
            ActionToImportResults(index, cards, source)

        /**
         * The scan-QR and add-from-link actions carry no arguments, so an empty Bundle goes with
         * them.
         */
        fun actionToScanQr(): NavDirections = ActionOnlyNavDirections(R.id.upload_health_card_to_scan_qr)

        fun actionToProviderList(siteListFilter: String): NavDirections = ActionToProviderList(siteListFilter)

        fun actionToAddFromLink(): NavDirections = ActionOnlyNavDirections(R.id.upload_health_card_to_add_from_link)
    }
}
