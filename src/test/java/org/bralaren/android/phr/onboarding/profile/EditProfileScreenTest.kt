/*
 * Edits the given name through the account and edit-profile screens, then checks the change both
 * on screen and in the user repository. The user is onboarded and then given a family name, birth
 * date and gender through the use case, so the account screen shows a full profile. The
 * tall-screen qualifier gives the recycler view room to lay out its rows, since the edit row is
 * searched for among its attached children.
 */
package org.bralaren.android.phr.onboarding.profile

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.user.UpdateUserUseCase
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.shown
import org.bralaren.android.phr.ui.Screens.type
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** Editing the profile from the account screen of an onboarded user. */
@RunWith(RobolectricTestRunner::class)
class EditProfileScreenTest {
    @Test
    @Config(qualifiers = "h2500dp")
    fun aSavedNameChangeShowsOnTheAccountScreenAndIsStored() {
        Screens.onboarded("Ada", "246801")
        TestBackend.runOffMain { // the full profile that onboarding's profile screen asks for
            val user = app.userRepository.getCurrentUser()!!
            UpdateUserUseCase(app.userRepository).updateUser(user.copy(familyName = "Lovelace", dateOfBirth = Date(315_532_800_000), gender = User.GenderSelection.female))
        }
        val activity = Screens.dashboard(R.id.account_summary_dest)
        // A lambda so each use looks up the recycler view again, because the fragment's view can
        // be recreated after navigation.
        val rows = { Screens.dashboardScreen(activity).requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        // Waiting for the family name shows the direct profile update has reached the list.
        activity.await { "Lovelace" in Screens.texts(rows()) }

        val edit = app.getString(R.string.generic_edit)
        (0 until rows().childCount).map { rows().getChildAt(it) }.first { edit in Screens.texts(it) }.findViewById<View>(R.id.accessory_text).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.edit_profile_dest }
        val profile = Screens.dashboardScreen(activity)
        val givenName = profile.requireView().findViewById<EditText>(R.id.edit_profile_given_name)
        // Waits until the form shows the stored given name before typing over it.
        activity.await { givenName.text.toString() == "Ada" }
        profile.type(R.id.edit_profile_given_name, "Augusta")
        profile.click(R.id.edit_profile_save_button)

        // Both conditions must hold at once: back on the account screen, with the list showing the
        // new name.
        activity.await { Screens.dashboardAt(activity) == R.id.account_summary_dest && "Augusta" in Screens.texts(rows()) }
        assertEquals("Augusta", TestBackend.runOffMain { app.userRepository.getCurrentUser()!!.givenName })
    }
}
