/*
 * Builds an AlertDialog from the builder's title, message and cancelable flag, then closes it
 * after the set number of seconds. The builder's show() wraps the dialog and shows it at once, so
 * every Banner it returns is already on screen.
 */
package org.bralaren.android.phr.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A short notice with a title and a message that closes by itself after a number of seconds.
 */
class Banner private constructor(private val dialog: AlertDialog, private val durationSeconds: Int) {

    fun show() {
        dialog.show()
        // Posted to the main looper, so the dismissal runs on the UI thread whichever thread calls
        // show. Seconds become Long milliseconds: 3 gives 3000 ms, and the default 0 closes it
        // almost at once.
        Handler(Looper.getMainLooper()).postDelayed({
            // A cancelable banner may already be closed by the user.
            if (dialog.isShowing) dialog.dismiss()
        }, durationSeconds * 1000L)
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private var cancelable = true
        private var durationSeconds = 0

        fun setTitle(title: CharSequence) = apply { this.title = title }

        fun setMessage(message: CharSequence) = apply { this.message = message }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /** How long the banner stays, in seconds. */
        fun setDuration(seconds: Int) = apply { this.durationSeconds = seconds }

        fun show(): Banner {
            val dialog = MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .create()
            return Banner(dialog, durationSeconds).also { it.show() }
        }
    }
}
