/*
 * Renders one health card as a single inflated CardView whose header, issuer line, entry rows and
 * QR code pager are filled from a HealthCardDetail. Both constructors inflate the layout and cache
 * its child views once, so every bind method relies on loadView having run first. bindDetail is
 * the main entry point: it skips rebinding when handed an equal detail, and otherwise calls
 * bindHeader, bindQrCodes and bindIssuer and rebuilds the entry rows. Clicking the summary swaps
 * it for the details group and the QR pager, and clicking back reverses that. The progress bar
 * shows only while an expanded card has no QR code strings yet.
 */
package org.bralaren.android.phr.ui.healthcard

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.PictureDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import coil.Coil
import coil.request.ImageRequest
import com.caverock.androidsvg.SVG
import org.bralaren.android.phr.domain.browse.IssuerSummary
import java.time.format.DateTimeFormatter
import org.bralaren.android.common.time.dates.toLocalDate
import org.bralaren.android.phr.R
import timber.log.Timber

class HealthCardComponent : LinearLayout {

    /**
     * Set in both constructors before loadView runs, because loadView and addQrCodeEntry both
     * inflate through it.
     */
    private lateinit var inflater: LayoutInflater

    private lateinit var cardView: CardView
    private lateinit var headerLayout: ConstraintLayout
    private lateinit var qrCodeContainer: LinearLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var qrCodeAdapter: QrCodeAdapter
    private lateinit var viewPager: ViewPager2
    private lateinit var progressBar: ProgressBar
    private lateinit var detailsGroup: Group
    private lateinit var detailsText: TextView
    private lateinit var summaryLayout: ConstraintLayout
    private lateinit var backLayout: ConstraintLayout

    /**
     * Left uninitialized until getDateFormatter first needs it, then reused for every later
     * bindHeader call.
     */
    private lateinit var dateFormatter: DateTimeFormatter

    /**
     * Loaded lazily from the view's context on first use, and the same Animation instance is
     * shared by every view this class fades out.
     */
    private val fadeOutAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_out)
    }

    private val fadeInAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.fade_in)
    }

    constructor(context: Context) : super(context) {
        inflater = LayoutInflater.from(context)

        loadView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflater = LayoutInflater.from(context)

        loadView()
    }

    /**
     * Builds the formatter from the dateFormatter string resource only once; after that, the
     * cached instance is returned unchanged.
     */
    private fun getDateFormatter(context: Context) : DateTimeFormatter {
        if (!::dateFormatter.isInitialized) {
            dateFormatter = DateTimeFormatter.ofPattern(context.getString(R.string.dateFormatter))
        }
        return dateFormatter
    }

    private fun loadView() {
        // Inflated with attachToRoot false and added explicitly at the end of this method. The
        // layout root must be a CardView or the cast throws.
        cardView = inflater.inflate(R.layout.layout_health_card_component, this, false) as CardView
        detailsGroup = cardView.findViewById(R.id.detailsGroup)
        headerLayout = cardView.findViewById(R.id.headerLayout)
        qrCodeContainer = cardView.findViewById(R.id.qrCodeSection)
        tabLayout = cardView.findViewById(R.id.tabLayout)
        qrCodeAdapter = QrCodeAdapter()

        // The adapter is assigned before TabLayoutMediator.attach, which throws if the ViewPager2
        // has no adapter yet.
        viewPager = cardView.findViewById<ViewPager2>(R.id.qrCodePager).apply {
            adapter = qrCodeAdapter
        }

        // Tabs only act as page indicators, so they need no configuration
        TabLayoutMediator(tabLayout, viewPager) { _, _ ->
        }.attach()
        progressBar = cardView.findViewById(R.id.qrCodeProgressBar)
        detailsText = cardView.findViewById(R.id.detailsText)
        summaryLayout = cardView.findViewById(R.id.summaryLayout)
        backLayout = cardView.findViewById(R.id.backLayout)

        addView(cardView)
    }

    /**
     * Inflates one row and appends it to qrCodeContainer, so repeated calls accumulate rows unless
     * the container is cleared first, as bindDetail does. Each nullable entry field hides its view
     * when null and otherwise shows it with the text.
     */
    fun addQrCodeEntry(entry: HealthCardEntry, isLast: Boolean) {
        val view = inflater.inflate(R.layout.layout_qr_code_section, qrCodeContainer, false)
        val applicationLabel = view.findViewById<TextView>(R.id.applicationLabel)
        val title = view.findViewById<TextView>(R.id.qrCodeTitle)
        val subtitle = view.findViewById<TextView>(R.id.qrCodeSubtitle)
        val typeLabel = view.findViewById<TextView>(R.id.typeLabel)

        if (isLast) {
            // Hide divider if last
            view.findViewById<View>(R.id.divider).visibility = GONE
        } else {
            view.findViewById<View>(R.id.divider).visibility = VISIBLE
        }

        val labelText = entry.label
        if (labelText == null) {
            applicationLabel.visibility = GONE
        } else {
            applicationLabel.visibility = VISIBLE
            applicationLabel.text = labelText
        }

        val titleText = entry.title
        if (titleText == null) {
            title.visibility = GONE
        } else {
            title.visibility = VISIBLE
            title.text = titleText
        }

        val subtitleText = entry.subtitle
        if (subtitleText == null) {
            subtitle.visibility = GONE
        } else {
            subtitle.visibility = VISIBLE
            subtitle.text = subtitleText
        }

        val typeText = entry.type
        if (typeText == null) {
            typeLabel.visibility = GONE
        } else {
            typeLabel.visibility = VISIBLE
            typeLabel.text = typeText
        }

        qrCodeContainer.addView(view)
    }

    /**
     * The date line falls back to the not-available string whenever lastUpdated is null or
     * toLocalDate returns null.
     */
    fun bindHeader(healthCardDetailInfo: HealthCardDetailInfo) {
        cardView.findViewById<TextView>(R.id.cardTitle).text = healthCardDetailInfo.title

        cardView.findViewById<TextView>(R.id.cardSummary).text = summaryText(healthCardDetailInfo, context)

        healthCardDetailInfo.lastUpdated?.toLocalDate()?.let { date ->
            cardView.findViewById<TextView>(R.id.cardDate).text = getDateFormatter(context).format(date)
        } ?: run {
            cardView.findViewById<TextView>(R.id.cardDate).setText(R.string.last_update_not_available)
        }
    }

    /**
     * Known issuers supply both a name and a logo URL, while unknown issuers supply only a name
     * and always get the placeholder image. issuedDateString is shown exactly as passed, with no
     * date formatting.
     */
    fun bindIssuer(issuerSummary: IssuerSummary, issuedDateString: String) {
        val (issuerName, logoUrl) = when (issuerSummary) {
            is IssuerSummary.Known -> Pair(issuerSummary.issuer.name, issuerLogoUrl(issuerSummary))
            is IssuerSummary.Unknown -> Pair(issuerSummary.name, null)
        }

        if (logoUrl == null) {
            cardView.findViewById<ImageView>(R.id.installationImage)
                .setImageResource(R.drawable.ic_placeholder_image)
            cardView.findViewById<TextView>(R.id.issuerDetails).text = issuerName
        } else {
            cardView.findViewById<TextView>(R.id.issuerDetails).text = issuerName

            // Load the issuer logo into the image view
            val imageView = cardView.findViewById<ImageView>(R.id.installationImage)
            val imageLoader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context).data(logoUrl).target(imageView)
            // ColorDrawable(0) is a fully transparent color, so these drawables render as empty
            // space.
            request.placeholder(ColorDrawable(0))
            request.error(ColorDrawable(0))
            imageLoader.enqueue(request.build())
        }

        cardView.findViewById<TextView>(R.id.issuedDate).text = issuedDateString
    }

    /**
     * Holds the detail from the most recent bindDetail call, so the next call can compare against
     * it and skip redundant rebinding.
     */
    private var lastDetail: HealthCardDetail? = null
    fun bindDetail(healthCardDetail: HealthCardDetail, onShowQRCodeClick: (() -> Unit)?) {
        // An equal detail passed again skips all view work and only makes the header visible.
        if (healthCardDetail != lastDetail) {
            headerLayout.background =
                ContextCompat.getDrawable(context, cardBackgroundRes(healthCardDetail.info.cardType))
            lastDetail = healthCardDetail
            bindHeader(healthCardDetail.info)
            bindQrCodes(onShowQRCodeClick, healthCardDetail)
            bindIssuer(
                issuerSummary = healthCardDetail.issuerSummary,
                issuedDateString = healthCardDetail.info.issuedDate
            )

            // Old rows are removed before new ones are added, so rows from a previously bound card
            // never remain. With three entries, only index 2 gets isLast true and hides its
            // divider.
            qrCodeContainer.removeAllViews()
            healthCardDetail.info.entries.forEachIndexed { index, entry ->
                addQrCodeEntry(entry, (index == (healthCardDetail.info.entries.size - 1)))
            }

            // If the card is already expanded when new data arrives, the spinner stays up until
            // the QR list is non-empty. A collapsed card always hides the spinner.
            if (detailsGroup.visibility == VISIBLE) {
                if ((healthCardDetail.qrCodes?.qrCodeSVGs ?: listOf()).isEmpty()) {
                    progressBar.visibility = VISIBLE
                } else {
                    progressBar.visibility = GONE
                }
            } else {
                progressBar.visibility = GONE
            }
        }

        headerLayout.visibility = VISIBLE
    }

    /**
     * Each call replaces both click listeners, which capture this healthCardDetail, so a click
     * always reads the detail from the latest bind. The adapter receives the SVG list right away,
     * with a null qrCodes treated as empty.
     */
    fun bindQrCodes(
        onShowQRCodeClick: (() -> Unit)?,
        healthCardDetail: HealthCardDetail,
    ) {
        summaryLayout.setOnClickListener {
            onShowQRCodeClick?.invoke()

            summaryLayout.visibility = GONE
            detailsGroup.visibility = VISIBLE
            summaryLayout.startAnimation(fadeOutAnimation)
            viewPager.startAnimation(fadeInAnimation)

            val qrCodeSVGs = healthCardDetail.qrCodes?.qrCodeSVGs ?: listOf()
            // The tabs serve only as page indicators, so they appear when there are two or more
            // codes and stay hidden for zero or one.
            if (qrCodeSVGs.size > 1) {
                tabLayout.startAnimation(fadeInAnimation)
                tabLayout.visibility = VISIBLE
            } else {
                tabLayout.visibility = GONE
            }

            // An empty list means the codes have not been supplied yet, so the spinner stands in
            // for the pager.
            if (qrCodeSVGs.isEmpty()) {
                progressBar.visibility = VISIBLE
            } else {
                progressBar.visibility = GONE
            }

            detailsText.startAnimation(fadeInAnimation)
        }

        // Restores the collapsed state. The progress bar is forced off here, whatever the QR data
        // holds.
        backLayout.setOnClickListener {
            summaryLayout.visibility = VISIBLE
            detailsGroup.visibility = GONE
            viewPager.startAnimation(fadeOutAnimation)
            tabLayout.startAnimation(fadeOutAnimation)
            progressBar.visibility = GONE
            detailsText.startAnimation(fadeOutAnimation)
            summaryLayout.startAnimation(fadeInAnimation)
        }

        qrCodeAdapter.setQrCodes(healthCardDetail.qrCodes?.qrCodeSVGs ?: listOf())
    }

    /**
     * Supplies one ViewPager2 page per SVG string, in list order.
     */
    class QrCodeAdapter : RecyclerView.Adapter<QrCodeViewHolder>() {

        private var qrCodeSVGs: List<String> = listOf()

        /**
         * Any Throwable raised while reading or parsing the string is caught, logged at debug
         * level, and leaves that page with no image instead of crashing the pager.
         */
        private fun bindQrCode(holder: QrCodeViewHolder, position: Int) {
            try {
                val svgString = qrCodeSVGs[position]
                val svg = SVG.getFromString(svgString)
                holder.qrCodeImage.setImageDrawable(PictureDrawable(svg.renderToPicture()))
            } catch (e: Throwable) {
                Timber.d("Unable to parse SVG. Falling back to no QR code")
                holder.qrCodeImage.setImageDrawable(null)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            QrCodeViewHolder(LayoutInflater.from(parent.context), parent)

        /**
         * Swaps in the new list reference and redraws every page, because notifyDataSetChanged
         * does no per-item diffing.
         */
        fun setQrCodes(qrCodeSVGs: List<String>) {
            this.qrCodeSVGs = qrCodeSVGs
            notifyDataSetChanged()
        }

        override fun getItemCount() = qrCodeSVGs.size

        override fun onBindViewHolder(holder: QrCodeViewHolder, position: Int) =
            bindQrCode(holder, position)
    }
}
