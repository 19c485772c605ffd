package org.bralaren.android.phr.widget

import android.content.Context
import android.view.View
import android.widget.Button

/**
 * A confirm dialog's content: DialogView's title, centred body and two buttons, the primary one as
 * its positive button and the secondary one as its negative. DialogView has no place for a
 * subtitle, list, separator, third button or footer; the consent screen that builds this view
 * passes none.
 */
class ConfirmDialogView(
    context: Context,
    title: CharSequence?,
    subtitle: CharSequence?,
    bodyText: CharSequence?,
    listView: View?,
    primaryButton: DialogButton?,
    separator: View?,
    tertiaryButton: DialogButton?,
    secondaryButton: DialogButton?,
    footerView: View?,
) : DialogView(
    context, title, bodyText, primaryButton?.config(), secondaryButton?.config(), null, View.TEXT_ALIGNMENT_CENTER
) {
    class DialogButton(val text: CharSequence, val action: (Button) -> Unit) {
        internal fun config() = ButtonConfig(text, action)
    }
}
