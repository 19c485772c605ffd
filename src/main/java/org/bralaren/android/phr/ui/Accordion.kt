/*
 * Expandable section view that reads a title and HTML body from XML attributes, starts collapsed
 * and opens or closes the body when the header is tapped. The init block inflates the layout,
 * fills both texts, forces the collapsed state and then wires the header tap to toggle. toggle
 * decides which way to animate from contentView's current visibility, so that visibility is the
 * only state shared between collapse, toggle and the animation callbacks.
 */
package org.bralaren.android.phr.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat

import org.bralaren.android.phr.R

class Accordion @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val contentView: TextView
    private val indicator: ImageView
    private val header: View

    init {
        // Passing this as root attaches the inflated layout to the accordion, so the returned view
        // can find every child by id.
        val view = View.inflate(context, R.layout.accordion, this)
        titleView = view.findViewById(R.id.accordion_title)
        contentView = view.findViewById(R.id.accordion_text)
        indicator = view.findViewById(R.id.accordion_indicator)
        header = view.findViewById(R.id.header)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Accordion)
        // Styleable index 1 holds the title, index 0 the HTML content
        val title: String? = typedArray.getString(1)
        val content: String? = typedArray.getString(0)

        // Both strings are read first because the TypedArray must not be used after recycle.
        typedArray.recycle()

        titleView.text = title ?: ""

        // Without LinkMovementMethod the link spans from the HTML body would show but not respond
        // to taps.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.setLinkTextColor(Color.BLUE)
        contentView.text = htmlToSpannable(content ?: "")

        // Sets the arrow and hides the body with no animation, so the view first appears closed.
        collapse()
        attachClickListener();
    }

    private fun attachClickListener() {
        header.setOnClickListener { toggle() }
    }

    private fun htmlToSpannable(html: String): SpannableString {
        // Legacy mode turns HTML tags into spans; an empty string yields empty text.
        val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val spannableString = SpannableString(spanned)
        return SpannableString(spannableString)
    }

    private fun collapse() {
        indicator.setImageResource(R.drawable.ic_24_arrow_down)
        contentView.visibility = View.GONE
    }

    private fun toggle() {
        // The body stays VISIBLE until a collapse animation ends, so a tap during a collapse is
        // read as open and starts another collapse.
        if (contentView.visibility == View.VISIBLE) {
            indicator.setImageResource(R.drawable.ic_24_arrow_down)
            // Slides the body up by its own height while fading it out, e.g. a 120 px body ends at
            // translationY -120 and alpha 0, and is set GONE only when the animation ends.
            contentView.animate()
                    .translationY(-contentView.height.toFloat())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            contentView.visibility = View.GONE
                        }
                    }).start()
        } else {
            indicator.setImageResource(R.drawable.ic_24_arrow_up)
            contentView.visibility = View.VISIBLE
            // Before the first expand the body has never been laid out, so its height is 0 and
            // only the fade shows.
            contentView.translationY = -contentView.height.toFloat()
            contentView.alpha = 0.0f
            contentView.animate()
                    .translationY(0.0f)
                    .alpha(1.0f)
                    .setDuration(300)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            contentView.visibility = View.VISIBLE
                        }
                    }).start()
        }
    }

    companion object
}
