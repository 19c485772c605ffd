/*
 * Shows a beta notice whose subtitle holds an inline feedback link. On construction it inflates
 * the shared section container, turns the matching part of the subtitle string into a clickable
 * span, and adds the container to itself. A tap on the link calls whatever callback was last
 * passed to setOnEmailFeedbackClicked, so the callback can be set at any time after construction.
 */
package org.bralaren.android.phr.ui.claims.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.bralaren.android.phr.R

class BetaSection(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet), View.OnClickListener {
    /**
     * Read when the link is tapped, not when the span is created, so a callback set later still
     * fires; while it is null a tap does nothing.
     */
    private var onEmailFeedbackClicked: (() -> Unit)? = null

    private var inflater: LayoutInflater
    private var sectionView: LinearLayout
    private var feedbackText: TextView

    init {
        inflater = LayoutInflater.from(context)
        setupLayout()

        sectionView = inflater.inflate(R.layout.claims_section_container, this, false) as LinearLayout
        feedbackText = sectionView.findViewById(R.id.claims_section_subtitle_text) as TextView
        setupFeedbackLink()
        addView(sectionView)
    }

    private fun setupLayout() {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    private fun setupFeedbackLink() {
        // Find part of the string to make into a link
        val text = context.getString(R.string.beta_section_subtitle)
        val link = context.getString(R.string.beta_section_feedback_link_text)
        val spannable = SpannableString(text)
        val clickableSpan: ClickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                onEmailFeedbackClicked?.invoke()
            }
        }

        // The link text is used as a case-insensitive regular expression over the subtitle; if
        // nothing matches, the subtitle keeps the text and movement method its layout defines.
        val linkIndex = Regex(link, RegexOption.IGNORE_CASE).find(text)
        linkIndex?.let {
            // IntRange.last is inclusive while the span end is exclusive, hence the +1: a match at
            // 8..15 gives a span from 8 to 16.
            spannable.setSpan(
                clickableSpan,
                it.range.first,
                it.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            feedbackText.text = spannable
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            feedbackText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun setOnEmailFeedbackClicked(emailFeedbackClicked: () -> Unit) {
        onEmailFeedbackClicked = emailFeedbackClicked
    }

    override fun onClick(clickedView: View?) {
    }
}
