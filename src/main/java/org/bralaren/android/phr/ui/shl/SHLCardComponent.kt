/*
 * Builds a card from a SHLCardSummary and switches a QR panel to a QR image, and back, with fade
 * animations. bindSummary fills the details, background, view button and title. bindQrCodeSet
 * draws the first code and sets up the two tap targets. A tap on the panel hides it and shows the
 * QR group, with a loading bar when there are no codes. A tap on the toggle area brings the panel
 * back.
 */
package org.bralaren.android.phr.ui.shl

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.caverock.androidsvg.SVG
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.android.phr.R
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import timber.log.Timber

/**
 * Card showing an SHL summary, with a panel that toggles to its QR code.
 */
class SHLCardComponent constructor(
    context: Context,
    attrs: AttributeSet,
) : LinearLayout(context, attrs) {
    /**
     * Null until the first bindSummary, and compared with each new summary to decide whether the
     * rendered details get replaced.
     */
    private var summary: SHLCardSummary? = null
    private var inflater: LayoutInflater

    private var cardView: CardView
    private var titleText: TextView
    private var detailsLayout: ConstraintLayout
    private var qrGroup: Group
    private var qrImage: ImageView
    private var loadingBar: ProgressBar
    private var hintText: TextView
    private var qrLayout: ConstraintLayout
    private var toggleLayout: ConstraintLayout
    private var container: FrameLayout
    private var viewButton: Button
    private var backgroundLayout: ConstraintLayout

    /**
     * Loaded on first use, then one instance of each fade is shared by every animation on this
     * card.
     */
    private val fadeOut: Animation by lazy {
        AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out)
    }

    private val fadeIn: Animation by lazy {
        AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in)
    }

    init {
        inflater = LayoutInflater.from(context)

        cardView = inflater.inflate(R.layout.view_shl_card, this, false) as CardView

        titleText = cardView.findViewById(R.id.shl_title)
        detailsLayout = cardView.findViewById(R.id.shl_details_layout)
        qrGroup = cardView.findViewById(R.id.shl_qr_group)
        qrImage = cardView.findViewById(R.id.shl_qr_image)
        loadingBar = cardView.findViewById(R.id.qr_loading_bar)
        hintText = cardView.findViewById(R.id.text_qr_hint)
        qrLayout = cardView.findViewById(R.id.shl_qr_layout)
        toggleLayout = cardView.findViewById(R.id.text_toggle_layout)
        container = cardView.findViewById(R.id.shl_details_container)
        viewButton = cardView.findViewById(R.id.btn_shl_view)
        backgroundLayout = cardView.findViewById(R.id.card_layout)

        addView(cardView)
    }

    /**
     * Ignores the clicked view and only forwards the tap. A null callback does nothing.
     */
    private fun invokeClickCallback(callback: (() -> Unit)?, clickedView: View) {
        callback?.invoke()
    }

    fun bindSummary(shlCardSummary: SHLCardSummary, onViewSHLClicked: (() -> Unit)?) {
        // Rendered content is replaced whenever the summary changes, so a later bind with
        // another summary shows only its own rendering.
        if (summary != shlCardSummary) {
            container.removeAllViews()
            container.addView(ShlCardRenderer.render(context, shlCardSummary))
        }

        val drawable = when (shlCardSummary.type) {
            SHLType.PAYER -> R.drawable.shape_card_payer
            SHLType.IPS -> R.drawable.shape_card_ips
        }

        backgroundLayout.background = ContextCompat.getDrawable(context, drawable)

        summary = shlCardSummary

        // The view button shows only when the link has text. A blank link hides it.
        if (shlCardSummary.shlLink.isBlank()) {
            viewButton.visibility = View.GONE
        } else {
            viewButton.visibility = View.VISIBLE
            viewButton.setOnClickListener { view ->
                invokeClickCallback(onViewSHLClicked, view)
            }
        }

        // showTitle hides the details and the view button for revoked summaries, even if the
        // button was just made visible above.
        if (shlCardSummary.isRevoked) {
            showTitle()
        } else {
            titleText.visibility = View.GONE
            detailsLayout.visibility = View.VISIBLE
        }
    }

    fun bindQrCodeSet(qrCodeSet: QrCodeSet?, onShowQRCodeClick: (() -> Unit)?) {
        // Only the first code is drawn. A null or empty set leaves the image as it was.
        if (qrCodeSet != null && qrCodeSet.codes.isNotEmpty()) {
            renderSvg(qrCodeSet.codes[0])
        }

        // The listener keeps this qrCodeSet, so passing null here makes a later tap show the
        // loading bar.
        qrLayout.setOnClickListener { view ->
            showQrCode(onShowQRCodeClick, this, qrCodeSet, view)
        }

        toggleLayout.setOnClickListener { view ->
            restoreQrPanelFromClick(this, view)
        }
    }

    private fun renderSvg(svgString: String) {
        try {
            val svg = SVG.getFromString(svgString)
            val drawable = PictureDrawable(svg.renderToPicture())
            qrImage.setImageDrawable(drawable)
        } catch (throwable: Throwable) {
            Timber.d("Unable to parse SVG. Falling back to no QR code")
            qrImage.setImageDrawable(null)
        }
    }

    private fun showQrCode(
        onShowQRCodeClick: (() -> Unit)?,
        thisView: SHLCardComponent,
        qrCodeSet: QrCodeSet?,
        clickedView: View
    ) {
        onShowQRCodeClick?.invoke()
        thisView.qrLayout.visibility = View.GONE
        thisView.qrGroup.visibility = View.VISIBLE

        thisView.qrLayout.startAnimation(thisView.fadeOut)
        thisView.qrImage.startAnimation(thisView.fadeIn)

        val qrCodes = qrCodeSet?.codes ?: emptyList()

        // For example, with zero codes the loading bar appears, and with one or more it stays
        // hidden while the image shows the drawn code.
        if (qrCodes.isEmpty()) {
            thisView.loadingBar.visibility = View.VISIBLE
        } else {
            thisView.loadingBar.visibility = View.GONE
        }

        thisView.hintText.startAnimation(thisView.fadeIn)

        // Replaces the toggle listener set in bindQrCodeSet with one that restores the panel in
        // the same way.
        thisView.toggleLayout.setOnClickListener { view ->
            restoreQrPanel(thisView, view)
        }
    }

    fun showTitle() {
        titleText.visibility = View.VISIBLE
        detailsLayout.visibility = View.GONE
        viewButton.visibility = View.GONE
    }

    /**
     * Reverses showQrCode. The panel returns and the group and loading bar hide, while the image
     * and hint fade out and the panel fades in.
     */
    private fun restoreQrPanel(thisView: SHLCardComponent, clickedView: View) {
        thisView.qrLayout.visibility = View.VISIBLE
        thisView.qrGroup.visibility = View.GONE

        thisView.qrImage.startAnimation(thisView.fadeOut)
        thisView.loadingBar.visibility = View.GONE
        thisView.hintText.startAnimation(thisView.fadeOut)

        thisView.qrLayout.startAnimation(thisView.fadeIn)
    }

    /**
     * Same steps as restoreQrPanel. This is the toggle listener that bindQrCodeSet installs before
     * any tap on the QR panel.
     */
    private fun restoreQrPanelFromClick(thisView: SHLCardComponent, clickedView: View) {
        thisView.qrLayout.visibility = View.VISIBLE
        thisView.qrGroup.visibility = View.GONE

        thisView.qrImage.startAnimation(thisView.fadeOut)
        thisView.loadingBar.visibility = View.GONE
        thisView.hintText.startAnimation(thisView.fadeOut)

        thisView.qrLayout.startAnimation(thisView.fadeIn)

    }
}
