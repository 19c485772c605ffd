package org.bralaren.android.phr.widget

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that only informs: a message and one button that confirms it.
 */
object SimpleDialog {
    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setMessage(@StringRes message: Int) = apply { builder.setMessage(message) }

        fun setOnConfirm(action: () -> Unit) = apply { builder.setPositiveButton(android.R.string.ok) { _, _ -> action() } }

        fun show(): AlertDialog = builder.show()
    }
}
