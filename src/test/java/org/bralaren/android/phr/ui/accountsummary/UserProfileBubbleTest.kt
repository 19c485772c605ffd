/*
 * Checks UserProfileBubble's bind. With a user, the bubble shows initials and the display name and
 * hands taps back with the bound object. Without a user, it shows the add-profile group only when
 * bind's third argument is true. Each test builds the bubble directly on a plain Application, with
 * no activity.
 */
package org.bralaren.android.phr.ui.accountsummary

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import java.util.Date
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserWithIcon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserProfileBubbleTest {

    /**
     * The theme is set on the application context before the view is constructed, so the layout it
     * inflates resolves against Theme_Phr.
     */
    private fun newBubble(): UserProfileBubble {
        val context = RuntimeEnvironment.getApplication()
        context.setTheme(R.style.Theme_Phr)
        return UserProfileBubble(context, Robolectric.buildAttributeSet().build())
    }

    @Test
    fun userWithoutPictureShowsInitialsAndNameAndForwardsTheTap() {
        val bubble = newBubble()
        val user = User(Identifier.createRandom(), "ada", "lovelace", "Ada L.", null, Date(), null, true, true)
        val userWithIcon = UserWithIcon(user, 1, null)
        var tapped: UserWithIcon? = null

        bubble.bind(userWithIcon, { tapped = it }, true, null)

        // The initials are the upper-cased first letters of the given and family names, while the
        // name label shows the display name.
        assertEquals("AL", bubble.userLayout.text.toString())
        assertEquals("Ada L.", bubble.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals(View.VISIBLE, bubble.findViewById<Group>(R.id.selectedProfile).visibility)
        assertEquals(View.GONE, bubble.findViewById<Group>(R.id.noProfile).visibility)
        bubble.userLayout.performClick()
        // assertSame shows that the callback receives the very object passed to bind.
        assertSame(userWithIcon, tapped)
    }

    @Test
    fun noUserShowsTheAddButtonOnlyWhenAsked() {
        val bubble = newBubble()
        var added = false

        bubble.bind(null, null, true, { added = true })
        assertEquals(View.VISIBLE, bubble.findViewById<Group>(R.id.noProfile).visibility)
        bubble.findViewById<ImageView>(R.id.addProfileButton).performClick()
        assertTrue(added)

        // Rebinding the same bubble with the flag false hides both groups, so bind resets the
        // visibility left by the earlier call.
        bubble.bind(null, null, false, null)
        assertEquals(View.GONE, bubble.findViewById<Group>(R.id.noProfile).visibility)
        assertEquals(View.GONE, bubble.findViewById<Group>(R.id.selectedProfile).visibility)
    }
}
