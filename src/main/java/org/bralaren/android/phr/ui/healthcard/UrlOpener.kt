package org.bralaren.android.phr.ui.healthcard

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment

/** Opens a web page from a screen, in a custom tab over the app or in the browser. */
object UrlOpener {
    fun open(fragment: Fragment, url: String, inCustomTab: Boolean) {
        val uri = Uri.parse(url)
        if (inCustomTab) {
            CustomTabsIntent.Builder().build().launchUrl(fragment.requireContext(), uri)
        } else {
            fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
