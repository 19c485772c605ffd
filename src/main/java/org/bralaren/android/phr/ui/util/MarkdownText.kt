package org.bralaren.android.phr.ui.util

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat

private val markdownLink = Regex("\\[(.+?)]\\((.*?)\\)")

/**
 * Shows [markdown] with its "[label](path)" link pointing at [url]; text without such a link gets
 * [linkText] appended as the link.
 */
fun TextView.setTextWithMarkdownPath(context: Context, markdown: String, linkText: String, url: String) {
    val html = if (markdownLink.containsMatchIn(markdown)) {
        markdown.replace(markdownLink, "<a href=\"$url\">$1</a>")
    } else {
        "$markdown <a href=\"$url\">$linkText</a>"
    }
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
}
