/*
 * Button callback that dismisses the dialog held in a shared ObjectRef, and does nothing while the
 * ref is still empty.
 */
package org.bralaren.android.phr.ui.provider

import android.widget.Button
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

private class DismissDialogButtonLambda(val dialog: Ref.ObjectRef<AlertDialog>) : Function1<Button, Unit> {
    override fun invoke(button: Button) {
        dialog.element?.dismiss()
    }
}
