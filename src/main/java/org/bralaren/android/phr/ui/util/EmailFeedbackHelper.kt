package org.bralaren.android.phr.ui.util

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Opens the user's mail app on a new feedback message to [recipient] with [subject] and, if given,
 * a [body] to start from. Nothing happens when no mail app is installed.
 */
object EmailFeedbackHelper {

    fun send(fragment: Fragment, recipient: String, subject: String, body: String? = null) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        body?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        if (intent.resolveActivity(fragment.requireContext().packageManager) != null) {
            fragment.startActivity(intent)
        }
    }
}
