/*
 * Compound view that shows the current user as either a photo or an initials badge with a name, an
 * add-profile button when there is no user, or nothing at all. The constructor inflates the layout
 * once and adds it; bind can then be called again whenever the data changes, switching between the
 * two Groups and replacing the click handlers. userLayout exposes the initials TextView to
 * callers.
 */
package org.bralaren.android.phr.ui.accountsummary

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import coil.load

import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.user.UserWithIcon
import org.bralaren.android.phr.data.user.initials

class UserProfileBubble: LinearLayout {
    private var layoutInflater : LayoutInflater
    private lateinit var bubbleLayout: ConstraintLayout
    private val initialsView : TextView
    /**
     * Lookups run on first use inside bubbleLayout, which already exists by the end of the
     * constructor.
     */
    private val profileImage: ImageView by lazy { bubbleLayout.findViewById(R.id.profileImage) }
    private val profileImageContainer: View by lazy { bubbleLayout.findViewById(R.id.profileImageContainer) }
    /**
     * Returns the same TextView that bind fills with initials and attaches the user tap to.
     */
    val userLayout : TextView
        get() {
            return initialsView
        }

    constructor(context: Context?, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        this.layoutInflater = LayoutInflater.from(this.context)
        // attachToRoot is false so the root only supplies layout params; the view is attached by
        // the explicit addView below.
        bubbleLayout = layoutInflater.inflate(R.layout.home_current_user_profile, this, false) as ConstraintLayout
        initialsView = bubbleLayout.findViewById(R.id.activeUserInitials)

        addView(bubbleLayout)
    }

    fun bind(userWithIcon: UserWithIcon?, userClickCallback: ((UserWithIcon) -> Unit)?, showAddProfileButton: Boolean, addProfileClickCallback: (() -> Unit)?
    ) {
        // These views are looked up again on every bind call.
        val addProfileButton: ImageView = bubbleLayout.findViewById(R.id.addProfileButton)
        val selectedProfile : Group = bubbleLayout.findViewById(R.id.selectedProfile)
        val noProfile : Group = bubbleLayout.findViewById(R.id.noProfile)
        // There are three outcomes: a user is shown, the add button is shown, or both Groups are
        // hidden.
        if(userWithIcon != null){
            selectedProfile.visibility = VISIBLE
            noProfile.visibility = GONE
            if(userWithIcon.profileImage != null){
                profileImageContainer.visibility = VISIBLE
                profileImage.visibility = VISIBLE
                // Coil loads the image into profileImage asynchronously.
                profileImage.load(userWithIcon.profileImage)
            } else {
                // Without a photo the badge shows the user's initials, styled by labelResId with
                // iconResId as its background.
                profileImageContainer.visibility = GONE
                initialsView.text = userWithIcon.user.initials()
                initialsView.setTextAppearance(userWithIcon.getLabelResId())
                initialsView.setBackgroundResource(userWithIcon.getIconResId())
            }
            val userName : TextView = bubbleLayout.findViewById(R.id.userName)
            userName.text = userWithIcon.user.displayName

            // Only the initials view takes the tap, and each bind replaces its listener; a null
            // callback makes the tap do nothing.
            this.initialsView.setOnClickListener { viewIt ->
                if (userClickCallback != null) {
                    userClickCallback(userWithIcon)
                }
            }

        } else {
            if (showAddProfileButton) {
                selectedProfile.visibility = GONE
                noProfile.visibility = VISIBLE
                // A null addProfileClickCallback leaves the button visible but inert.
                addProfileButton.setOnClickListener { viewIt ->
                    if (addProfileClickCallback != null) {
                        addProfileClickCallback()
                    }
                }
            } else {
                // With no user and no add button requested, the bubble keeps its space but shows
                // nothing.
                selectedProfile.visibility = GONE
                noProfile.visibility = GONE
            }
        }
    }

}
