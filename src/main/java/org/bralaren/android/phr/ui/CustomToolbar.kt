/*
 * Toolbar whose header views are child views looked up by id on first use, so the layout must
 * contain them before any mode, title or picture call. Mode chooses between a header with only a
 * title and one with a logo and profile picture. Titles go to the custom title view rather than
 * the base Toolbar title.
 */
package org.bralaren.android.phr.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.accountsummary.UserProfileBubble
import org.bralaren.android.phr.util.GlideUtilsKt

open class CustomToolbar : Toolbar {
    @Keep
    enum class Mode {
        Regular,
        Onboarding,
        ProfilePicture
    }

    /**
     * Resolved on first access, and later calls reuse the same view.
     */
    private val titleTextView: TextView by lazy {
        findViewById<View>(R.id.toolbar_title) as TextView
    }
    private val chLogoImage: ImageView by lazy {
        findViewById<View>(R.id.ch_logo) as ImageView
    }
    private val profileImage: ImageView by lazy {
        findViewById<View>(R.id.profile_image_view) as ImageView
    }
    protected val profileImageContainer: androidx.cardview.widget.CardView by lazy {
        findViewById<View>(R.id.profile_image_container) as CardView
    }

    /**
     * The profile bubble of layouts that show the current user; looked up on first access.
     */
    protected val userBubble: UserProfileBubble by lazy {
        findViewById<View>(R.id.userBubble) as UserProfileBubble
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, R.attr.toolbarStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setMode(mode: Mode) {
        // Regular and Onboarding show the same views. Only ProfilePicture shows the logo and the
        // picture card, and it hides the title.
        when (mode) {

            Mode.Regular, Mode.Onboarding -> {
                titleTextView.visibility = View.VISIBLE
                chLogoImage.visibility = View.GONE
                profileImageContainer.visibility = View.GONE
            }

            Mode.ProfilePicture -> {
                titleTextView.visibility = View.GONE
                chLogoImage.visibility = View.VISIBLE
                profileImageContainer.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Applies a mode; subclasses with other header views decide for themselves what each mode
     * shows.
     */
    open fun applyMode(mode: Mode) {
        setMode(mode)
    }

    fun setProfilePicture( bitmap: Bitmap? ) {
        // Kotlin assert runs only when JVM assertions are enabled, so otherwise the main-thread
        // requirement is not checked here.
        assert(Looper.myLooper() == Looper.getMainLooper())
        // A null bitmap shows the silhouette drawable, and a non-null one is loaded into the same
        // image view through Glide.
        if ( bitmap == null ) {
            profileImage.setImageResource( R.drawable.ic_profile_picture_silhouette )
        } else {
            GlideUtilsKt.getGlideManager(profileImage.context)
                .load(bitmap)
                .into(profileImage)
        }
    }

    /**
     * Both overloads write to the custom title view without calling super, so the base Toolbar's
     * own title is not set by them.
     */
    override fun setTitle(resId: Int) {
        titleTextView.setText(resId)
    }

    override fun setTitle(title: CharSequence?) {
        titleTextView.text = title
    }
}
