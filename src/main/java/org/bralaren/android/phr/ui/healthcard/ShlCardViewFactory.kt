package org.bralaren.android.phr.ui.healthcard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.shl.SHLCardComponent
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

/** Builds the card view of a SMART Health Link for the confirm screens. */
object ShlCardViewFactory {
    fun createView(context: Context, summary: SHLCardSummary): View =
        (LayoutInflater.from(context).inflate(R.layout.shl_card_view, null) as SHLCardComponent).apply {
            bindSummary(summary, null)
        }
}
