/*
 * Builds a card that lists insurance coverages, one clickable row per coverage with its provider
 * name and policy id, and dividers between rows. setCoverages stores the click callback and adds
 * the rows to the inner list layout. Each row carries its CoverageWithId as its tag, and onClick
 * reads that tag back to call the stored callback.
 */
package org.bralaren.android.phr.ui.claims.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.bralaren.android.phr.R

class CoveragesCard(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet), View.OnClickListener {
    private var onInsuranceClicked: ((CoverageWithId) -> Unit)? = null

    // Views
    private var inflater: LayoutInflater
    private var container: LinearLayout
    private var listContainer: LinearLayout
    /**
     * Maps each coverage shown to its row, so a repeated setCoverages call does not add the same
     * coverage twice; this relies on CoverageWithId equality and hashing.
     */
    private var cardViews = hashMapOf<CoverageWithId, View>()

    init {
        inflater = LayoutInflater.from(context)

        setLayoutParams(context)

        container = inflater.inflate(R.layout.coverages_card, this, false) as LinearLayout
        listContainer = container.findViewById(R.id.coverages_list_layout)
        addView(container)
    }

    private fun addCoverageCard(
        coverageWithId: CoverageWithId, index: Int, listSize: Int, getPlaceholderForInsurer: (CoverageWithId) -> Any?
    ) {
        // Don't duplicate cards
        if (cardViews.containsKey(coverageWithId)) return

        val card = inflater.inflate(R.layout.coverages_section_item_card, container, false)
        cardViews[coverageWithId] = card

        val nameText = card.findViewById<TextView>(R.id.insurance_section_name_label)
        val policyIdText = card.findViewById<TextView>(R.id.insurance_section_policy_id_label)
        nameText.text = coverageWithId.providerName
        policyIdText.text = coverageWithId.policyId

        card.setOnClickListener(this)
        // onClick casts this tag back to CoverageWithId, so every row registered with this
        // listener must have it set.
        card.tag = coverageWithId
        listContainer.addView(card)

        // Add divider to all but the last
        if (index < (listSize - 1)) {
            // index and listSize come from the current call's list, so with 2 coverages only the
            // row at index 0 is followed by a divider.
            val divider = inflater.inflate(R.layout.horizontal_divider, container, false)
            listContainer.addView(divider)
        }
    }

    private fun setLayoutParams(context: Context) {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        background = ContextCompat.getDrawable(context, R.drawable.card_background)
    }

    fun setCoverages(
        providerNameWithIds: List<CoverageWithId>,
        onInsuranceClicked: ((CoverageWithId) -> Unit)?,
        getPlaceholderForInsurer: (CoverageWithId) -> Any?
    ) {
        // Replaces any earlier callback; rows that are already shown use the new one, because
        // onClick reads this field at tap time.
        this.onInsuranceClicked = onInsuranceClicked

        providerNameWithIds.forEachIndexed { index, providerNameWithId ->
            addCoverageCard(
                providerNameWithId,
                index,
                providerNameWithIds.size,
                getPlaceholderForInsurer
            )
        }
    }

    override fun onClick(clickedView: View?) {
        if (clickedView == null) return

        val coverageWithId = clickedView.tag as CoverageWithId
        onInsuranceClicked?.invoke(coverageWithId)
    }
}
