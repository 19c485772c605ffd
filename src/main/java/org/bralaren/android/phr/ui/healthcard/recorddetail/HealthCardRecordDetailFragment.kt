/*
 * Shows one health card record as a scrolling list of grouped label and value rows. The fragment
 * reads the record id from its navigation arguments, asks the view model to load it, and observes
 * the view model's state. Each state that carries a detail is flattened by buildRows into an
 * ordered list of sealed HealthCardRow values, which replaces the adapter's rows. ContentAdapter
 * maps each row's RowType code to a view holder and binds it. Rows in a group open with Top
 * rounding and close with Bottom rounding, so each group is drawn as one rounded card.
 */
package org.bralaren.android.phr.ui.healthcard.recorddetail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import java.time.format.DateTimeFormatter
import org.bralaren.android.common.time.dates.toLocalDate
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import org.bralaren.android.phr.ui.authorization.SingleInterappConsentActivity
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.SectionTitleViewHolder
import org.bralaren.android.phr.ui.healthcard.issuerLogoUrl
import org.bralaren.android.phr.ui.util.ViewModelFactories

class HealthCardRecordDetailFragment : Fragment() {
    /**
     * The view model is scoped to this fragment and built through the shared provider factory.
     */
    private val viewModel by viewModels<HealthCardRecordDetailViewModel> { ViewModelFactories.create(this) }
    private val navArgs: HealthCardRecordDetailFragmentArgs by navArgs()
    private lateinit var contentAdapter: ContentAdapter
    private lateinit var progressBar: ProgressBar
    /**
     * Caches the formatter from getDateFormatter so the pattern is read and parsed only once per
     * fragment instance.
     */
    private var dateFormatter: DateTimeFormatter? = null
    
    /**
     * Each row reports a RowType, and the adapter treats that type's integer value as the
     * RecyclerView view type.
     */
    sealed class HealthCardRow : RowItem<RowType> {
        class SectionTitleRow(@StringRes val titleResId: Int): HealthCardRow() {
            override val viewType = RowType.SectionTitle

            /**
             * Two title rows are equal exactly when they point to the same string resource.
             */
            override fun equals(other: Any?): Boolean {
                if (other !is SectionTitleRow)
                    return false

                return titleResId == other.titleResId
            }

            override fun hashCode(): Int {
                // Returning the resource id keeps hashCode consistent with equals.
                return titleResId
            }

            override fun toString(): String {
                return "SectionTitleRow(sectionTitle=$titleResId)"
            }
        }

        data class DetailRow(
            val label: String,
            val value: String,
            val rounding: RoundedCornersViewHolder.Rounding,
        ): HealthCardRow() {
            override val viewType = RowType.Detail
        }

        data class IssuerRow(
            val label: String,
            val value: String,
            val logoUrl: String?,
            val rounding: RoundedCornersViewHolder.Rounding,
        ) : HealthCardRow() {
            override val viewType = RowType.Issuer

            override fun toString(): String {
                return "HealthCardIssuerRow(label=$label, value=$value, logoUrlString=$logoUrl, rounding=$rounding)"
            }
        }

        /**
         * A singleton, so every spacing row is the same instance and all of them compare equal.
         */
        object SpacingRow: HealthCardRow() {
            override val viewType = RowType.Spacing
        }
    }

    /**
     * Codes must be unique, because fromValue looks constants up by code.
     */
    enum class RowType(override val value: Int): ItemViewType {
        SectionTitle(1),
        Detail(2),
        Spacing(3),
        Issuer(4);

        companion object {
            /**
             * Built once from code to constant; if two codes were duplicated, the later constant
             * would win.
             */
            private val valueMap = values().map { Pair(it.value, it) }.toMap()

            fun fromValue(value: Int) = valueMap[value]
        }
    }

    class ContentAdapter: BaseRecyclerAdapter<RowType, HealthCardRow>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An unknown view type code fails fast rather than inflating the wrong layout.
            val rowType = RowType.fromValue(viewType)
                ?: throw IllegalArgumentException("Unrecognized view type")
            val inflater = LayoutInflater.from(parent.context)
            return when (rowType) {
                RowType.SectionTitle -> SectionTitleViewHolder(inflater, parent)
                RowType.Detail -> DetailViewHolder(inflater, parent)
                RowType.Issuer -> IssuerViewHolder(inflater, parent)
                RowType.Spacing -> SpacingViewHolder(inflater, parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside the item list leaves the holder unbound.
            val row = rows.getOrNull(position) ?: return
            when (row) {
                is HealthCardRow.SectionTitleRow -> {
                    // Each cast assumes the holder was created for this row's type; a mismatch
                    // throws ClassCastException.
                    val sectionViewHolder = holder as SectionTitleViewHolder
                    sectionViewHolder.textView.setText(row.titleResId)
                }
                is HealthCardRow.IssuerRow -> {
                    val detailViewHolder = holder as IssuerViewHolder
                    detailViewHolder.labelTextView.text = row.label
                    detailViewHolder.valueTextView.text = row.value
                    detailViewHolder.iconImageView.let {
                        // Coil loads the issuer logo asynchronously into the image view; logoUrl
                        // may be null.
                        Coil.imageLoader(it.context).enqueue(
                            ImageRequest.Builder(it.context).data(row.logoUrl).target(it).build()
                        )
                    }
                    detailViewHolder.setRounding(row.rounding)
                }
                is HealthCardRow.DetailRow -> {
                    val detailViewHolder = holder as DetailViewHolder
                    detailViewHolder.labelTextView.text = row.label
                    detailViewHolder.valueTextView.text = row.value
                    detailViewHolder.setRounding(row.rounding)
                }
                else -> {}
            }
        }
    }

    private fun getDateFormatter(context: Context): DateTimeFormatter {
        // The first call builds the formatter from the localized pattern and stores it; later
        // calls reuse it even if a different context is passed.
        return dateFormatter ?: DateTimeFormatter.ofPattern(context.getString(R.string.fmt_date))
            .also { dateFormatter = it }
    }

    private fun addTitleRow(rows: ArrayList<HealthCardRow>, context: Context, detail: HealthCardDetail) {
        val label = context.getString(R.string.hc_detail_caption_name)
        // Falls back to the empty-data string when the formatter yields no name.
        val value = HealthCardFormatter.formatName(detail.record, context) ?:
        context.getString(R.string.empty_data)
        // Top rounding opens the info group, and the expiry row from addDateRow closes it with
        // Bottom.
        rows.add(HealthCardRow.DetailRow(label, value, RoundedCornersViewHolder.Rounding.Top))
    }

    private fun addDateRow(detail: HealthCardDetail, context: Context, rows: ArrayList<HealthCardRow>) {
        val expDate = detail.record.expirationDate?.toLocalDate()
        // Despite its name, label holds the row's value: either the formatted expiry date or the
        // empty-data text.
        val label = if (expDate == null)
            context.getString(R.string.empty_data)
        else
            getDateFormatter(context).format(expDate)
        rows.add(HealthCardRow.DetailRow(
            context.getString(R.string.hc_detail_caption_expires), label,
            RoundedCornersViewHolder.Rounding.Bottom))
    }

    private fun addEntryRows(detail: HealthCardDetail, rows: ArrayList<HealthCardRow>, context: Context)
    {
        // Example: entry 0 has a title, a note and a value, so it yields Detail(Top), Detail(None)
        // and Detail(Bottom). Entry 1 has only a value, so it yields SpacingRow and
        // Detail(Bottom). An entry without a title therefore gets no Top row.
        detail.record.entries.forEachIndexed { index, it ->
            // Add spacing between rows.
            if (index > 0) {
                rows.add(HealthCardRow.SpacingRow)
            }

            // Both a null title and a blank title skip the name row.
            if (it.title?.isNotBlank() == true) {
                // The entry code is passed as the format argument of the caption string.
                val label = context.getString(R.string.hc_detail_caption_entry_name, it.code)
                val value = it.title
                rows.add(HealthCardRow.DetailRow(label, value, RoundedCornersViewHolder.Rounding.Top))
            }
            if (it.note != null) {
                val label = context.getString(R.string.hc_detail_caption_entry_note)
                val value = it.note
                rows.add(HealthCardRow.DetailRow(label, value, RoundedCornersViewHolder.Rounding.None))
            }
            val label = context.getString(R.string.hc_detail_caption_entry_value)
            // The value row is always added, so every entry closes its group with Bottom rounding.
            val value = it.value ?: context.getString(R.string.empty_data)
            rows.add(HealthCardRow.DetailRow(label, value, RoundedCornersViewHolder.Rounding.Bottom))
        }
    }

    private fun addIssuerRows(detail: HealthCardDetail, rows: ArrayList<HealthCardRow>, context: Context) {
        // The when over the sealed issuer type is exhaustive. A known issuer gets a logo row, and
        // an unknown one gets a plain detail row with the unknown-issuer text; both open the group
        // with Top.
        rows.add(
            when (val issuer = detail.issuer) {
                is IssuerSummary.Known -> HealthCardRow.IssuerRow(
                    context.getString(R.string.hc_detail_caption_issuer), issuer.issuer.name,
                    issuerLogoUrl(issuer), RoundedCornersViewHolder.Rounding.Top
                )
                is IssuerSummary.Unknown -> HealthCardRow.DetailRow(
                    context.getString(R.string.hc_detail_caption_issuer),
                    context.getString(R.string.hc_detail_issuer_unknown),
                    RoundedCornersViewHolder.Rounding.Top
                )
            }
        )
        // The card number sits in the middle of the issuer group, so it takes no rounding.
        rows.add(HealthCardRow.DetailRow(
            context.getString(R.string.hc_detail_caption_card_number),
            context.getString(R.string.hc_detail_format_card_number, detail.record.number),
            RoundedCornersViewHolder.Rounding.None
        ))
        rows.add(HealthCardRow.DetailRow(
            context.getString(R.string.hc_detail_caption_description),
            detail.record.description,
            RoundedCornersViewHolder.Rounding.Bottom)
        )
    }

    /**
     * The row order is info title, name, expiry, values title, entries, issuer title, then issuer
     * rows. For example, one fully filled entry gives 1 + 2 + 1 + 3 + 1 + 3 = 11 rows.
     */
    private fun buildRows(context: Context, detail: HealthCardDetail): List<HealthCardRow> {
        val rows = ArrayList<HealthCardRow>()
        rows.add(HealthCardRow.SectionTitleRow(R.string.hc_detail_section_info))
        addTitleRow(rows, context, detail)
        addDateRow(detail, context, rows)
        rows.add(HealthCardRow.SectionTitleRow(R.string.hc_detail_section_values))
        addEntryRows(detail, rows, context)
        rows.add(HealthCardRow.SectionTitleRow(R.string.hc_detail_section_issuer))
        addIssuerRows(detail, rows, context)

        return rows
    }

    private fun loadRecord()
    {
        // Parses the string id passed in the navigation arguments.
        val id = Identifier.parse<EncryptedVerifiableCredential>(navArgs.recordId)

        // The load request is made before the observer is attached; the observer is tied to the
        // view's lifecycle.
        viewModel.load(requireContext(), id)
        viewModel.getState().observe(viewLifecycleOwner) { state ->
            progressBar.visibility = if (state.isLoading)
                View.VISIBLE
            else
                View.GONE

            val detail = state.detail
            // A state without a detail leaves the previously shown rows in place; each state with
            // a detail rebuilds the whole list.
            if (detail != null) {
                contentAdapter.setRowData(buildRows(requireContext(), detail))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_health_card_record_detail, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.content)
        progressBar = view.findViewById(R.id.progress_bar)
        val layoutManager = LinearLayoutManager(requireContext())
        contentAdapter = ContentAdapter()
        // With PREVENT_WHEN_EMPTY, RecyclerView delays restoring the saved scroll position until
        // rows have arrived.
        contentAdapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        recyclerView.apply {
            // The list's size does not change with its content, so RecyclerView can skip relayout
            // of the list itself when rows change.
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = contentAdapter
        }
        // Assumes the host activity is a SingleInterappConsentActivity; any other host throws
        // ClassCastException.
        val consentActivity = requireActivity() as SingleInterappConsentActivity
        consentActivity.toolbar.visibility = View.VISIBLE
        // The progress bar and adapter are assigned above because the state observer set up here
        // writes to both.
        loadRecord()

        return view
    }
}
