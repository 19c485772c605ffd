/*
 * Renders one section from EobSectionData. setSection fills the title and subtitle, then chooses a
 * builder by the content's type: info rows, a single cost card, a not-covered card, or one card
 * per cost breakdown. Each builder inflates cards and adds them to this view after the title
 * container, with rounded-corner backgrounds so that rows read as one card. An optional callback
 * adds a view-details row or button, and passing null hides it. Calling setSection again replaces
 * the cards of the earlier call.
 */
package org.bralaren.android.phr.ui.claims.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import androidx.core.text.HtmlCompat

class EobSection : LinearLayout, View.OnClickListener {
    private var onCoverageClicked: ((CoverageWithId) -> Unit)? = null

    /**
     * These are lateinit because the class has only secondary constructors; the init block assigns
     * them right after the LinearLayout superclass constructor and before either constructor body
     * runs.
     */
    private lateinit var inflater: LayoutInflater
    private lateinit var sectionView: LinearLayout

    // Title views
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView

    init {
        inflater = LayoutInflater.from(context)
        setupLayout()

        sectionView = inflater.inflate(R.layout.claims_section_container_with_divider, this, false) as LinearLayout
        titleView = sectionView.findViewById(R.id.claims_section_title_text)
        subtitleView = sectionView.findViewById(R.id.claims_section_subtitle_text)
        addView(sectionView)
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {}

    private fun setupLayout() {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Joins the cost pairs into two columns, first values on the left and second values on the
     * right, one per line. Pairs (Billed, $100) and (Covered, $80) give a left column of Billed
     * and Covered and a right column of $100 and $80; trim drops the final newline.
     */
    private fun addEobCostCard(eobCost: EobCostContent, clickCallback: (() -> Unit)?) {
        // An empty cost list hides the title container and adds no card.
        if (eobCost.costs.isEmpty()) {
            sectionView.visibility = GONE
            return
        }
        val card = inflater.inflate(R.layout.eob_section_claim_cost_card, sectionView, false)
        var totalFamilyBilledCost = ""
        var totalFamilyCovered = ""
        for (cost in eobCost.costs) {
            totalFamilyBilledCost += cost.first + "\n"
            totalFamilyCovered += cost.second + "\n"
        }
        card.findViewById<TextView>(R.id.eob_info_card_row_lhs).text = totalFamilyBilledCost.trim()
        card.findViewById<TextView>(R.id.eob_info_card_row_rhs).text = totalFamilyCovered.trim()

        card.findViewById<LinearLayout>(R.id.view_details_row_layout).apply {
            // With no callback, both the details row and its divider are hidden, so the card ends
            // at the cost columns.
            if (clickCallback == null) {
                visibility = GONE
                card.findViewById<View>(R.id.divider).visibility = GONE
            } else {
                this.visibility = VISIBLE
                findViewById<TextView>(R.id.view_details_text).text = context.getString(R.string.eob_claim_view_details_label)
                this.setOnClickListener { view -> clickCallback.runClickCallback(view) }
            }
        }

        card.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.All))
        addView(card)
    }

    /**
     * Adapts a no-argument callback to the View-taking signature of a click listener; the clicked
     * view is ignored.
     */
    private fun (() -> Unit).runClickCallback(view: View) {
        this.invoke()
    }

    private fun addResourceInfoRows(resourceInfoRows: ResourceInfoContent, clickCallback: (() -> Unit)?) {
        if (resourceInfoRows.rows.isEmpty()) {
            sectionView.visibility = GONE
            return
        }

        // listSize counts an extra slot for the view-details row, so the last info row is not
        // bottom-rounded. With 2 rows and a callback, listSize is 3: row 0 gets Top, row 1 gets
        // None and the details row gets Bottom. Without a callback, row 1 gets Bottom.
        val showDetails = resourceInfoRows.rows.isNotEmpty() && clickCallback != null
        val listSize = if (showDetails) resourceInfoRows.rows.size + 1 else resourceInfoRows.rows.size

        for ((index, resourceInfoRow) in resourceInfoRows.rows.withIndex()) {
            val row = inflater.inflate(R.layout.eob_section_info_row, sectionView, false)
            // A null title or subtitle collapses its view, while an empty string still shows it.
            if (resourceInfoRow.title == null) {
                row.findViewById<TextView>(R.id.info_row_title_text).visibility = GONE
            } else {
                row.findViewById<TextView>(R.id.info_row_title_text).visibility = VISIBLE
                row.findViewById<TextView>(R.id.info_row_title_text).text =
                    resourceInfoRow.title
            }

            row.findViewById<TextView>(R.id.info_row_value_text).text =
                resourceInfoRow.value

            if (resourceInfoRow.subtitle == null) {
                row.findViewById<TextView>(R.id.info_row_subtitle_text).visibility = GONE
            } else {
                row.findViewById<TextView>(R.id.info_row_subtitle_text).visibility = VISIBLE
                row.findViewById<TextView>(R.id.info_row_subtitle_text).text =
                    resourceInfoRow.subtitle
            }

            applyCardBackground(index, listSize, row)
            addView(row)

            // Add the "View Details" row if necessary
            if (index == (resourceInfoRows.rows.size - 1) && showDetails) {
                val viewDetails = inflater.inflate(R.layout.view_details_row, sectionView, false)
                viewDetails.findViewById<TextView>(R.id.view_details_text).text = context.getText(R.string.eob_claim_view_details_label)
                clickCallback?.let {
                    viewDetails.setOnClickListener { funToCall -> it.runViewDetailsCallback(funToCall) }
                }
                viewDetails.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.Bottom))
                addView(viewDetails)
            }
        }
    }

    private fun (() -> Unit).runViewDetailsCallback(view: View) {
        this.invoke()
    }

    /**
     * Chooses the corners from the position in a list of listSize: a single item gets All, the
     * first gets Top, middle items get None and the last gets Bottom.
     */
    private fun applyCardBackground(position: Int, listSize: Int, card: View) {
        when {
            position == 0 && listSize == 1 -> {
                // First and only card
                card.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.All))
            }
            position == 0 -> {
                // First card but not the only one
                card.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.Top))
            }
            position < (listSize - 1) -> {
                // Not the first or last card
                card.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.None))
            }
            else -> {
                // Last card
                card.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.Bottom))
            }
        }
    }

    /**
     * Builds one fully rounded card per breakdown, with an HTML-formatted caption as its header
     * and the same two-column cost layout as addEobCostCard.
     */
    private fun setupCostBreakdownCard(eobCostBreakdown: CostBreakdownContent) {
        // An empty breakdown list hides the title container, and the loop below then adds nothing.
        if (eobCostBreakdown.breakdowns.isEmpty()) {
            sectionView.visibility = GONE
        }

        eobCostBreakdown.breakdowns.forEach {
            val caption = it.first
            var totalFamilyBilledCost = ""
            var totalFamilyCovered = ""
            it.second.forEach { cost ->
                totalFamilyBilledCost += cost.first + "\n"
                totalFamilyCovered += cost.second + "\n"
            }
            // A breakdown whose joined columns are blank, such as one with no costs, is skipped
            // rather than shown as an empty card.
            if (totalFamilyBilledCost.isBlank() || totalFamilyCovered.isBlank()) return@forEach

            val card = inflater.inflate(R.layout.eob_breakdown_section_claim_cost_card, sectionView, false)
            card.findViewById<TextView>(R.id.eob_breakdown_card_header_text).text =
                HtmlCompat.fromHtml(caption, HtmlCompat.FROM_HTML_MODE_LEGACY)
            card.findViewById<TextView>(R.id.eob_info_card_row_lhs).text = totalFamilyBilledCost.trim()
            card.findViewById<TextView>(R.id.eob_info_card_row_rhs).text = totalFamilyCovered.trim()
            card.setBackgroundResource(RoundedCornersViewHolder.backgroundForRounding(RoundedCornersViewHolder.Rounding.All))
            addView(card)
        }
    }

    private fun setupTitles(section: EobSectionData) {
        titleView.text = section.title

        // A null or empty subtitle leaves the subtitle view at its layout visibility.
        if (!section.subtitle.isNullOrEmpty()) {
            subtitleView.text = section.subtitle
            subtitleView.visibility = VISIBLE
        }
    }

    fun setSection(
        section: EobSectionData,
        onViewDetailsClickCallback: (() -> Unit)? = null,
        hideIfEmpty: Boolean = true
    ) {
        // With hideIfEmpty false and null content, the titles are still set and no branch of the
        // when below matches, so only the header appears.
        if (hideIfEmpty && section.content == null) {
            visibility = GONE
            return
        } else visibility = VISIBLE

        setupTitles(section)
        removeViews(1, childCount - 1)

        val section = section.content
        when(section) {
            is ResourceInfoContent -> addResourceInfoRows(section, onViewDetailsClickCallback)
            is EobCostContent -> addEobCostCard(section, onViewDetailsClickCallback)
            // NotCoveredContent is matched by equality rather than by a type check, and its card
            // is a fixed layout with no data bound to it.
            NotCoveredContent -> addView(inflater.inflate(R.layout.eob_not_covered_card, sectionView, false))
            is CostBreakdownContent -> setupCostBreakdownCard(section)
            null -> Unit
        }
    }

    /**
     * Casts the tag to CoverageWithId, so any view with another tag makes this throw.
     */
    override fun onClick(clickedView: View?) {
        if (clickedView == null) return

        val coverage = clickedView.tag as CoverageWithId
        onCoverageClicked?.invoke(coverage)
    }
}
