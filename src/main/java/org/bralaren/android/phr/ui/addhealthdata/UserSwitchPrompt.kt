/*
 * Tells the user, when the device holds several profiles, which profile the health cards they add
 * will go to.
 */
package org.bralaren.android.phr.ui.addhealthdata

import android.content.Context
import androidx.fragment.app.Fragment
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.widget.MessageDialog

object UserSwitchPrompt {
    fun show(
        user: User,
        context: Context,
        fragment: Fragment,
        profileName: (User) -> String,
        onDismiss: (() -> Unit)?,
    ) {
        val dialog = MessageDialog.MessageDialogBuilder(context)
            .setMessageText(context.getString(R.string.add_health_card_profile_prompt, profileName(user)))
            .setCancelable(true)
            .create()
        onDismiss?.let { action -> dialog.setOnDismissListener { action() } }
        FragmentDialogs.show(fragment, dialog, true)
    }
}
