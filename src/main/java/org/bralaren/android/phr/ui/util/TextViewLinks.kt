package org.bralaren.android.phr.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Makes a help text react to taps. When the text carries link spans, a tap on a link opens it and
 * a tap elsewhere runs [behavior]. A text without links opens the page at [urlResId] instead.
 */
fun TextView.setLinkOrBehaviorHelpListener(context: Context, @StringRes urlResId: Int, behavior: () -> Unit) {
    val current = text
    val hasLinks = current is Spanned && current.getSpans(0, current.length, URLSpan::class.java).isNotEmpty()
    if (hasLinks) {
        movementMethod = LinkMovementMethod.getInstance()
        setOnClickListener {
            // A tap on a link leaves a selection behind; only taps outside the links get here empty.
            if (selectionStart == -1 && selectionEnd == -1) {
                behavior()
            }
        }
    } else {
        setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlResId))))
        }
    }
}
