/*
 * Renders one titled coverage section as a vertical stack of rounded info rows. setData hides the
 * whole view when there are no items. Otherwise it fills the title and optional subtitle, then
 * inflates one row per ResourceSectionItem, picks a rounded-corner background from the row's
 * position, and puts a divider between rows. Rows and dividers are added to this view directly,
 * after the inflated title container. A coverage callback field and onClick read a CoverageWithId
 * back from a clicked view's tag.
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

class CoverageSection(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet), View.OnClickListener {
    private var onCoverageClicked: ((CoverageWithId) -> Unit)? = null

    private var inflater: LayoutInflater
    private var sectionView: LinearLayout

    // Title views
    private var titleView: TextView
    private var subtitleView: TextView

    /**
     * Keyed by item, so an item that equals one already recorded here is skipped by
     * addResourceSectionItem.
     */
    private val cardsByItem = hashMapOf<ResourceSectionItem, View>()

    init {
        inflater = LayoutInflater.from(context)
        setupLayout()

        sectionView = inflater.inflate(R.layout.claims_section_container_with_divider, this, false) as LinearLayout
        titleView = sectionView.findViewById(R.id.claims_section_title_text)
        subtitleView = sectionView.findViewById(R.id.claims_section_subtitle_text)
        addView(sectionView)
    }

    private fun setupLayout() {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * position and listSize decide both the background and whether a divider follows. For 3 items,
     * position 0 gets a top-rounded row and a divider, 1 gets a square row and a divider, and 2
     * gets a bottom-rounded row and no divider.
     */
    private fun addResourceSectionItem(resourceSectionItem: ResourceSectionItem, position: Int, listSize: Int) {
        if (cardsByItem.containsKey(resourceSectionItem)) {
            return
        }

        val row = inflater.inflate(R.layout.coverage_section_info_row, sectionView, false)
        row.findViewById<TextView>(R.id.info_row_title_text).text = resourceSectionItem.title
        row.findViewById<TextView>(R.id.info_row_value_text).text = resourceSectionItem.value
        // A null or blank subtitle collapses the subtitle view with GONE, so the row takes no
        // extra space for it.
        if (!resourceSectionItem.subtitle.isNullOrBlank()) {
            row.findViewById<TextView>(R.id.info_row_subtitle_text).visibility = VISIBLE
            row.findViewById<TextView>(R.id.info_row_subtitle_text).text = resourceSectionItem.subtitle
        } else {
            row.findViewById<TextView>(R.id.info_row_subtitle_text).visibility = GONE
        }

        applyCardBackground(position, listSize, row)
        addView(row)
        cardsByItem[resourceSectionItem] = row
        addDivider(position, listSize)
    }

    private fun addDivider(position: Int, listSize: Int) {
        if (position < (listSize - 1)) {
            addView(inflater.inflate(R.layout.horizontal_divider, sectionView, false))
        }
    }

    /**
     * In a list of one, position 0 gets All. Otherwise 0 gets Top, middle positions get None and
     * the last gets Bottom, so the stacked rows read as one rounded card.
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

    override fun onClick(clickedView: View?) {
        // The tag must be a CoverageWithId; any other tag makes the cast throw.
        if (clickedView == null) return

        val coverage = clickedView.tag as CoverageWithId
        onCoverageClicked?.invoke(coverage)
    }

    fun setData(resourceSection: CoverageSectionData) {
        // An empty item list hides the entire section and leaves the title and subtitle untouched.
        if (resourceSection.items.isEmpty()) {
            visibility = GONE
            return
        } else visibility = VISIBLE

        titleView.text = resourceSection.title

        // A null or empty subtitle skips this, so the subtitle view keeps whatever visibility its
        // layout set.
        if (!resourceSection.subtitle.isNullOrEmpty()) {
            subtitleView.text = resourceSection.subtitle
            subtitleView.visibility = VISIBLE
        }

        val content = resourceSection.items
        // position and content.size count every item, including any that are not
        // ResourceSectionItem, and those counts drive the rounding and dividers.
        for ((position, sectionItem) in content.withIndex()) {
            when(sectionItem) {
                is ResourceSectionItem -> addResourceSectionItem(sectionItem, position, content.size)
            }
        }
    }
}
