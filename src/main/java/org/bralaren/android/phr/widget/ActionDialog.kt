package org.bralaren.android.phr.widget

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that asks for a choice: a title, a message and a positive and a negative button, each
 * with its action.
 */
object ActionDialog {
    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setTitle(@StringRes title: Int) = apply { builder.setTitle(title) }

        fun setMessage(message: CharSequence) = apply { builder.setMessage(message) }

        fun setPositiveButton(@StringRes text: Int, action: () -> Unit) =
            apply { builder.setPositiveButton(text) { _, _ -> action() } }

        fun setNegativeButton(@StringRes text: Int, action: () -> Unit) =
            apply { builder.setNegativeButton(text) { _, _ -> action() } }

        fun show(): AlertDialog = builder.show()
    }
}
