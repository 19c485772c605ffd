package org.bralaren.android.phr.ui.healthcard

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.WeakHashMap

/**
 * The dialogs a screen has open. When the screen pauses, a dialog shown with restoreOnResume is
 * hidden and shown again when it resumes; every other one is dismissed.
 */
object FragmentDialogs {

    private class Shown(val dialog: AlertDialog, val restoreOnResume: Boolean)

    private val dialogs = WeakHashMap<Fragment, MutableList<Shown>>()

    fun show(fragment: Fragment, dialog: AlertDialog, restoreOnResume: Boolean) {
        val list = dialogs.getOrPut(fragment) {
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    dialogs.remove(fragment)?.toList()?.forEach { it.dialog.dismiss() }
                }
            })
            mutableListOf()
        }
        val shown = Shown(dialog, restoreOnResume)
        list.add(shown)
        dialog.setOnDismissListener { _: DialogInterface -> list.remove(shown) }
        dialog.show()
    }

    /** Called when the screen pauses. */
    fun pause(fragment: Fragment) {
        dialogs[fragment]?.toList()?.forEach {
            if (it.restoreOnResume) it.dialog.hide() else it.dialog.dismiss()
        }
    }

    /** Called when the screen resumes: the dialogs hidden at pause come back. */
    fun resume(fragment: Fragment) {
        dialogs[fragment]?.forEach { if (!it.dialog.isShowing) it.dialog.show() }
    }
}
