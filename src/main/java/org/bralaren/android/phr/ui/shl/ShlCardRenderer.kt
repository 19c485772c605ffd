package org.bralaren.android.phr.ui.shl

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import java.text.DateFormat
import java.util.Date

/**
 * Draws the details part of an SHL card: title, holder, issuer, plan and description, then the
 * issue date and, for a link that expires, its expiry date. Empty texts are left out.
 */
object ShlCardRenderer {

    fun render(context: Context, summary: SHLCardSummary): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val lines = listOf(
            summary.title,
            summary.displayName,
            summary.issuer,
            summary.planName,
            summary.description,
            dateFormat.format(Date(summary.issuedDate)),
            if (summary.expiresDate == 0L) null else dateFormat.format(Date(summary.expiresDate)),
        )
        for (line in lines) {
            if (line.isNullOrBlank()) continue
            val text = TextView(context)
            text.text = line
            layout.addView(text)
        }
        return layout
    }
}
