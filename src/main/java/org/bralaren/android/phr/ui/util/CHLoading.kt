/*
 * A loading layout whose message property writes into a child text view and shows that view only
 * when the text is non-blank.
 */
package org.bralaren.android.phr.ui.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.bralaren.android.phr.R
import kotlin.properties.Delegates

class CHLoading @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The lookup runs once, on the first set of message, and is cached; if the child is not
     * inflated by then, the cast of a null result throws.
     */
    private val messageText: TextView by lazy {
        findViewById<View>(R.id.loading_message_text) as TextView
    }

    // Shows the message text, and hides the text view while the message is blank
    var message: String by Delegates.observable("") { _, _, newValue ->
        messageText.text = newValue

        // Whitespace-only text counts as blank, so "  " hides the view.
        if(newValue.isBlank()) {
            messageText.visibility = View.GONE
        } else {
            messageText.visibility = View.VISIBLE
        }

        invalidate()
    }

}
