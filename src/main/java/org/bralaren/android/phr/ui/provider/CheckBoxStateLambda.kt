/*
 * Copies a check box's checked state into a shared BooleanRef that any holder can read.
 */
package org.bralaren.android.phr.ui.provider

import android.widget.CheckBox
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

private class CheckBoxStateLambda(val checked: Ref.BooleanRef) : Function1<CheckBox, Unit> {
    override fun invoke(checkBox: CheckBox) {
        checked.element = checkBox.isChecked
    }
}
