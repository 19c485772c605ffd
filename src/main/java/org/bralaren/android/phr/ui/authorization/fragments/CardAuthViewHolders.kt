/*
 * Holds the row views of the card consent list and the navigation actions out of it. Each holder
 * inflates its own layout into the parent without attaching it and finds its child views once,
 * when it is built. NavigationActions pairs each action id with a one-entry Bundle inside a single
 * private NavDirections type.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/** Row holders of CardAuthConsentFragment's list. */
internal class HeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.card_auth_header_list_item, parent, false)) {
    /**
     * The text view of the list's header row.
     */
    val subheader: TextView = itemView.findViewById(R.id.subheader)
}

/**
 * A row for one stored health card. Its checkbox, texts and view-card button are found once so
 * binding does not search again.
 */
internal class ShcViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.card_auth_shc_list_item, parent, false)) {
    val container: View = itemView.findViewById(R.id.container)
    val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    val typeText: TextView = itemView.findViewById(R.id.typeText)
    val patientNameText: TextView = itemView.findViewById(R.id.patientNameText)
    val issuerAndDateText: TextView = itemView.findViewById(R.id.issuerAndDateText)
    val viewCardButton: Button = itemView.findViewById(R.id.viewCardButton)
}

/**
 * A row for one smart health link. passcodeIcon is its own view, apart from the texts.
 */
internal class ShlViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.card_auth_shl_list_item, parent, false)) {
    val container: View = itemView.findViewById(R.id.container)
    val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    val providerText: TextView = itemView.findViewById(R.id.providerText)
    val titleText: TextView = itemView.findViewById(R.id.titleText)
    val subtitleText: TextView = itemView.findViewById(R.id.subtitleText)
    val lastUpdatedText: TextView = itemView.findViewById(R.id.lastUpdatedText)
    val passcodeIcon: ImageView = itemView.findViewById(R.id.passcodeIcon)
}

/**
 * The closing text row of the list.
 */
internal class FooterViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.footer_text_list_item, parent, false)) {
    val textView: TextView = itemView.findViewById(R.id.text_view)
}

/** Actions of single_interapp_nav_graph from the consent list to its detail destinations, with their arguments. */
internal object NavigationActions {
    /**
     * The detail destination reads the card under the key "recordId".
     */
    fun healthCardDetails(recordId: String): NavDirections =
        Directions(R.id.action_card_auth_consent_dest_to_health_card_record_detail_dest, bundleOf("recordId" to recordId))

    /**
     * The link detail destination reads its argument under the key "identifier".
     */
    fun healthLinkDetails(identifier: String): NavDirections =
        Directions(R.id.action_card_auth_consent_dest_to_shl_interapp_card_detail_dest, bundleOf("identifier" to identifier))

    /**
     * One data class serves both actions. Callers see only NavDirections.
     */
    private data class Directions(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
