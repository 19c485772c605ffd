/*
 * Row holders of the wallet screens. Their views are built in code: a full-width button, a
 * centred line of text, or a container that a card view is put into.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.healthcard.HealthCardComponent
import org.bralaren.android.phr.ui.shl.SHLCardComponent
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

private fun View.fullWidth(): View = apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

private fun messageView(context: Context, textResId: Int): View = TextView(context).apply {
    gravity = Gravity.CENTER
    setText(textResId)
    val padding = (24 * resources.displayMetrics.density).toInt()
    setPadding(padding, padding, padding, padding)
}.fullWidth()

class AddCardHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(Button(parent.context).fullWidth()) {
    val button: Button = itemView as Button
}

class ViewExpiredHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(Button(parent.context).fullWidth()) {
    val button: Button = itemView as Button
}

class EmptyStateHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(messageView(parent.context, R.string.no_health_cards))

class NoExpiredCardsViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(messageView(parent.context, R.string.no_expired_cards))

/** Holds the container that ShlCardBinder puts an expired link's card into. */
class ExpiredCardViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(FrameLayout(parent.context).fullWidth())

class StackedCardsHolder(val view: StackedCardsView) : RecyclerView.ViewHolder(view.fullWidth())

/** All current cards of the wallet, one under the other: health cards first, then links. */
class StackedCardsView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun bind(
        healthCardSummaries: List<HealthCardSummary>,
        shlCardSummaries: List<SHLCardSummary>,
        onHealthCardClicked: (HealthCardSummary) -> Unit,
        onSHLClicked: (SHLCardSummary) -> Unit,
    ) {
        removeAllViews()
        healthCardSummaries.forEach { summary ->
            addView(HealthCardComponent(context).apply {
                bindHeader(summary.info)
                bindIssuer(summary.issuerSummary, summary.info.issuedDate)
                setOnClickListener { onHealthCardClicked(summary) }
            })
        }
        shlCardSummaries.forEach { summary ->
            addView(shlCardView(this, summary) { onSHLClicked(summary) })
        }
    }
}

/** The card view of one SMART Health Link, tapping it runs onPress. */
private fun shlCardView(parent: ViewGroup, summary: SHLCardSummary, onPress: () -> Unit): View =
    (LayoutInflater.from(parent.context).inflate(R.layout.shl_card_view, parent, false) as SHLCardComponent).apply {
        bindSummary(summary, onPress)
        setOnClickListener { onPress() }
    }

/** Puts the card view of one SMART Health Link into a row's container. */
class ShlCardBinder(private val summary: SHLCardSummary) {
    fun bind(container: View, context: Context, onPress: () -> Unit) {
        val group = container as ViewGroup
        group.removeAllViews()
        group.addView(shlCardView(group, summary, onPress))
    }
}
