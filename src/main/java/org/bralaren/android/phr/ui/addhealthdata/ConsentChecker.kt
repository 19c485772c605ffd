/*
 * Asks the user to agree before data is added for a user whose records are being shared; the
 * agreement is kept in the screen's sharing state so the question is asked once per screen.
 */
package org.bralaren.android.phr.ui.addhealthdata

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.widget.DialogView
import timber.log.Timber

object ConsentChecker {
    fun check(
        user: User,
        context: Context,
        fragment: Fragment,
        sharingState: MutableLiveData<Boolean>,
        onClick: () -> Unit,
    ) {
        if (sharingState.value == true) {
            onClick()
            return
        }
        Timber.d("Asking for sharing consent for ${user.identifier}")
        FragmentDialogs.show(
            fragment,
            DialogView.DialogViewBuilder(context)
                .setTitleResId(R.string.standard_mode_confirmation_title)
                .setMessageResId(R.string.privacy_policy_html_add_health_data)
                .setPositiveButton(R.string.ehr_detail_consent_allow) {
                    sharingState.value = true
                    onClick()
                }
                .setNegativeButton(R.string.do_not_share) {}
                .create(),
            true
        )
    }
}
