/*
 * Toolbar variant that chooses which header elements show for each Mode and routes titles into its
 * own TextView. Its child views are looked up lazily on first access, so they must exist in the
 * inflated hierarchy before applyMode or setTitle is first called. profileImageContainer and
 * userBubble are inherited from CustomToolbar.
 */
package org.bralaren.android.phr.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import org.bralaren.android.phr.R

class DefaultCustomToolbar : CustomToolbar {
    private val titleTextView: TextView by lazy { findViewById(R.id.title) }
    private val chLogoImage: ImageView by lazy { findViewById(R.id.chLogoImg) }
    private val logoContainer: ConstraintLayout by lazy { findViewById(R.id.logoContainer) }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Two-argument form used for XML inflation; it supplies R.attr.toolbarStyle as the default
     * style attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, R.attr.toolbarStyle)

    /**
     * logoContainer is visible in every mode; the title and chLogoImage are shown as alternatives.
     */
    override fun applyMode(mode: Mode) {
        when (mode) {
            Mode.Regular -> {
                titleTextView.visibility = VISIBLE
                chLogoImage.visibility = GONE
                logoContainer.visibility = VISIBLE
            }

            // Onboarding also hides the inherited profile views; Regular does not show them again,
            // so they stay hidden after switching back.
            Mode.Onboarding -> {
                titleTextView.visibility = VISIBLE
                chLogoImage.visibility = GONE
                logoContainer.visibility = VISIBLE
                profileImageContainer.visibility = GONE
                userBubble.visibility = GONE
            }

            Mode.ProfilePicture -> {
                titleTextView.visibility = GONE
                chLogoImage.visibility = VISIBLE
                logoContainer.visibility = VISIBLE
            }
        }
    }


    /**
     * Hides the same profile views as Onboarding but leaves the title and logo untouched.
     */
    fun hideUserProfile() {
        profileImageContainer.visibility = GONE
        userBubble.visibility = GONE
    }

    override fun setTitle(titleId: Int) {
        titleTextView.setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleTextView.text = title
    }

}
