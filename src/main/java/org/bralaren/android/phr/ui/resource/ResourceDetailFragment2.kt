/*
 * Shows one stored health record as a scrolling list of rows, with subclasses choosing between a
 * readable and an unreadable layout. onCreateView sets up the RecyclerView, asks
 * ResourceDetailViewModel to load the record, and observes its LiveData. Each emitted
 * ResourceDetailModel goes to updateUI. updateUI either shows an error dialog or builds rows on a
 * background dispatcher and passes them to ResourceDetailAdapter. The view model is refreshed on
 * every resume. Tapping the source-data row navigates to whatever destination the subclass's
 * buildNavDirections returns.
 */
package org.bralaren.android.phr.ui.resource

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.resource.ResourceDetail
import org.bralaren.android.phr.domain.resource.ResourceDetailCategory
import org.bralaren.android.phr.domain.resource.ResourceDetailModel
import org.bralaren.android.phr.ui.FhirSourceViewHolder
import org.bralaren.android.phr.ui.ResourceDetailSectionTitleViewHolder
import org.bralaren.android.phr.ui.ResourceDetailViewHolder
import org.bralaren.android.phr.ui.ResourceDetailViewTypeViewHolder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.widget.MessageDialog.MessageDialogBuilder

/**
 * Subclasses must supply detailType, both identifiers and buildNavDirections. All of them are read
 * during onCreateView, so they must be available by the time the view is created.
 */
abstract class ResourceDetailFragment2 : Fragment() {

    /**
     * Selects which row builder updateUI uses and, in onRowPressed, the isUnreadable flag passed
     * to navigation.
     */
    abstract val detailType: ResourceDetailType

    abstract val recordIdentifier: Identifier<EncryptedFHIRRRecord>
    abstract val userIdentifier: Identifier<User>

    /**
     * The view model is scoped to this fragment, so it outlives view recreation, and it is built
     * through the shared factory.
     */
    private val viewModel by viewModels<ResourceDetailViewModel> { ViewModelFactories.create(this) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var progressBar: ProgressBar
    /**
     * Nullable and assigned only in setupRecyclerView; updateUI calls it with ?. so row data is
     * dropped if the adapter is not yet set.
     */
    private var adapter: ResourceDetailAdapter? = null

    /**
     * Called only when the source-data row is tapped; isUnreadable is true exactly when detailType
     * is UNREADABLE.
     */
    abstract fun buildNavDirections(
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        isUnreadable: Boolean
    ): NavDirections

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.resource_detail_fragment, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        // A new LayoutManager is created for each view, since one instance cannot be shared with a
        // RecyclerView from a previous view.
        layoutManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)

        // Runs before observing so the adapter already exists when the first model arrives; it
        // also makes the progress bar visible until data comes in.
        setupRecyclerView()

        viewModel.load(requireContext(), recordIdentifier, userIdentifier, detailType)

        // Bound to viewLifecycleOwner so the observer is removed when the view is destroyed, not
        // only when the fragment is.
        viewModel.getDetailLiveData().observe(viewLifecycleOwner, Observer {
            // Hidden immediately, then updateUI sets it again from model.loading, so a model still
            // loading shows the bar again.
            progressBar.visibility = View.GONE
            updateUI(it)
        })

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreateView has already called
        // load.
        viewModel.refresh()
    }

    /**
     * Each row subtype reports a fixed RowViewType. UnreadableError and ResourceDetailItemRow
     * share ResourceDetailItem, so both are bound into a ResourceDetailViewHolder.
     */
    private sealed class ResourceDetailRow : RowItem<RowViewType> {

        abstract override val viewType: RowViewType

        data class IconAndTypeTitleRow(
            val resourceDetailCategory: ResourceDetailCategory
        ) : ResourceDetailRow() {
            override val viewType: RowViewType
                get() = RowViewType.IconAndTypeTitle
        }

        data class ResourceDetailItemRow(
            val title: String,
            val subtitle: String,
        ) : ResourceDetailRow() {
            override val viewType: RowViewType
                get() = RowViewType.ResourceDetailItem
        }

        data class FHIRSourceDataRow(
            val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
            val userIdentifier: Identifier<User>
        ) : ResourceDetailRow() {
            override val viewType: RowViewType
                get() = RowViewType.FHIRSourceData
        }

        data class UnreadableSectionTitle(
            @StringRes val titleTextId: Int
        ) : ResourceDetailRow() {
            override val viewType: RowViewType
                get() = RowViewType.SectionTitle
        }

        data class UnreadableError(
            @StringRes val titleTextId: Int,
            @StringRes val subtitleTextId: Int
        ) : ResourceDetailRow() {
            override val viewType: RowViewType
                get() = RowViewType.ResourceDetailItem
        }
    }

    /**
     * The integer values serve as RecyclerView view-type ids, and fromValue maps an id back to its
     * enum. An unknown id yields null.
     */
    internal enum class RowViewType(override val value: Int) : ItemViewType {
        IconAndTypeTitle(1),
        ResourceDetailItem(2),
        FHIRSourceData(3),
        SectionTitle(4);

        companion object {
            private val viewTypeByValue = values().associateBy { it.value }

            fun fromValue(value: Int) = viewTypeByValue[value]
        }
    }

    private fun setupRecyclerView() {
        progressBar.visibility = View.VISIBLE

        val context = requireContext()

        val adapter = ResourceDetailAdapter(context) { row ->
            onRowPressed(row)
        }

        // RecyclerView holds back restoring saved scroll state until the adapter has items, so a
        // restore is not lost while the list is still empty during loading.
        adapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        // Tells RecyclerView that adapter content changes do not alter its own size, letting it
        // skip relayout of the parent.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        this.adapter = adapter
    }

    private fun onRowPressed(row: ResourceDetailRow) {
        // Only the source-data row reacts to taps; every other row type falls into the empty else
        // branch.
        when (row) {
            is ResourceDetailRow.FHIRSourceDataRow -> {
                val isUnreadable =
                    when (detailType) {
                        ResourceDetailType.UNREADABLE -> true
                        ResourceDetailType.READABLE -> false
                    }

                val navOptions = navOptions {
                    anim {
                        enter = R.anim.slide_in_right
                        exit = R.anim.slide_out_left
                        popEnter = R.anim.slide_in_left
                        popExit = R.anim.slide_out_right
                    }
                }
                val directions = buildNavDirections(
                    recordIdentifier = recordIdentifier,
                    userIdentifier = userIdentifier,
                    isUnreadable = isUnreadable
                )

                findNavController().navigate(directions, navOptions)
            }
            else -> { }
        }
    }

    private fun updateUI(model: ResourceDetailModel) {
        // Runs in the view's lifecycle scope, so the work is cancelled if the view is destroyed
        // while rows are being built on the Default dispatcher.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            progressBar.visibility = if (model.loading) View.VISIBLE
                                     else View.GONE

            // A rendering error takes priority: the dialog's click pops this screen off the back
            // stack, and return@launch skips building rows. A null localizedMessage is formatted
            // as an empty string.
            if (model.renderingException != null) {
                val context = requireContext()
                val message = context.getString(
                    R.string.data_error_message_format,
                    model.renderingException.localizedMessage ?: ""
                )

                MessageDialogBuilder(context).apply {
                    setTitleResId(R.string.data_error_title)
                    setMessageText(message)
                    setOnClick {
                        findNavController().popBackStack()
                    }
                    createAndShow()
                }
                return@launch
            }

            // A null resourceDetail leaves the adapter's current rows untouched.
            model.resourceDetail?.let {
                val recyclerViewData = when (detailType) {
                    ResourceDetailType.READABLE -> createReadableRecyclerViewData(it)
                    ResourceDetailType.UNREADABLE -> createUnreadableRecyclerViewData(it)
                }

                adapter?.setRowData(recyclerViewData)
            }
        }
    }

    private class ResourceDetailAdapter(
        context: Context,
        private val rowClickListener: (ResourceDetailRow) -> Unit
    ) : BaseRecyclerAdapter<RowViewType, ResourceDetailRow>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside rows returns without binding or attaching a click listener.
            val item = rows.getOrNull(position) ?: return

            when (item) {
                is ResourceDetailRow.IconAndTypeTitleRow -> {
                    // These casts depend on onCreateViewHolder having built the holder class that
                    // matches the row's viewType; a mismatch would throw ClassCastException.
                    holder as ResourceDetailViewTypeViewHolder
                    holder.titleTextView.setText(item.resourceDetailCategory.titleResId)
                    holder.iconView.setImageResource(item.resourceDetailCategory.iconResId)
                }
                is ResourceDetailRow.ResourceDetailItemRow -> {
                    holder as ResourceDetailViewHolder
                    holder.titleTextView.text = item.title
                    holder.subtitleTextView.text = item.subtitle
                }
                is ResourceDetailRow.FHIRSourceDataRow -> {
                    holder as FhirSourceViewHolder
                    holder.titleTextView.setText(R.string.fhir_source_data)
                }
                is ResourceDetailRow.UnreadableSectionTitle -> {
                    holder as ResourceDetailSectionTitleViewHolder
                    holder.titleTextView.setText(item.titleTextId)
                }
                is ResourceDetailRow.UnreadableError -> {
                    holder as ResourceDetailViewHolder
                    holder.titleTextView.setText(item.titleTextId)
                    holder.subtitleTextView.setText(item.subtitleTextId)
                }
            }

            // Set on every bind and replacing the previous listener, so a recycled holder always
            // reports the row it currently shows.
            holder.itemView.setOnClickListener {
                rowClickListener(item)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // A view-type id with no RowViewType fails immediately with IllegalArgumentException.
            val type = RowViewType.fromValue(viewType)
                ?: throw IllegalArgumentException("Unrecognized view type")

            return when (type) {
                RowViewType.IconAndTypeTitle -> {
                    ResourceDetailViewTypeViewHolder(LayoutInflater.from(parent.context), parent)
                }
                RowViewType.ResourceDetailItem -> {
                    ResourceDetailViewHolder(LayoutInflater.from(parent.context), parent)
                }
                RowViewType.FHIRSourceData -> {
                    FhirSourceViewHolder(LayoutInflater.from(parent.context), parent)
                }
                RowViewType.SectionTitle -> {
                    ResourceDetailSectionTitleViewHolder(LayoutInflater.from(parent.context), parent)
                }
            }
        }
    }

    companion object {
        /**
         * Builds rows in this order: category header, title/provider row, one row per info item in
         * order, then the source-data row. For example, two info items give five rows.
         */
        private suspend fun createReadableRecyclerViewData(
            jsonDetail: ResourceDetail
        ): List<ResourceDetailRow> = withContext(Dispatchers.Default) {
            val resourceDetailCategoryRow =
                ResourceDetailRow.IconAndTypeTitleRow(jsonDetail.resourceDetailCategory)

            val dataProviderRow =
                ResourceDetailRow.ResourceDetailItemRow(
                    title = jsonDetail.info.title,
                    subtitle = jsonDetail.dataProvider.name
                )

            val itemRows = jsonDetail.info.items.map {
                ResourceDetailRow.ResourceDetailItemRow(
                    title = it.titleText,
                    subtitle = it.subtitleText
                )
            }

            val sourceDataRow =
                ResourceDetailRow.FHIRSourceDataRow(
                    recordIdentifier = jsonDetail.identifier,
                    userIdentifier = jsonDetail.userIdentifier
                )

            // Concatenation keeps the header and provider rows first and the source-data row last,
            // whatever the number of items.
            return@withContext listOf(
                resourceDetailCategoryRow,
                dataProviderRow
            ) + itemRows + listOf(
                sourceDataRow
            )
        }

        /**
         * Builds the error section before the readable section. For example, no errors and one
         * info item give seven rows: category, unreadable-aspects title, the generic error,
         * readable-data title, provider, the item, and source data.
         */
        private suspend fun createUnreadableRecyclerViewData(
            unreadableJsonDetail: ResourceDetail
        ): List<ResourceDetailRow> = withContext(Dispatchers.Default) {
            val resourceDetailCategoryRow =
                ResourceDetailRow.IconAndTypeTitleRow(unreadableJsonDetail.resourceDetailCategory)

            val unreadableAspectsRow =
                ResourceDetailRow.UnreadableSectionTitle(
                    titleTextId = R.string.unreadable_aspects
                )

            val unreadableErrors = unreadableJsonDetail.unreadableErrors
            val errorRows = when (unreadableErrors.isEmpty()) {
                // Without any known issue a single generic entry is shown
                true -> listOf(
                    ResourceDetailRow.UnreadableError(
                        titleTextId = R.string.unreadable_issue_unknown_issue_short,
                        subtitleTextId = R.string.unreadable_issue_unknown_issue_long
                    )
                )
                // Each error becomes one row, keeping the order of unreadableErrors.
                false -> unreadableErrors.map {
                    // The returned pair's first id becomes the row title and the second the
                    // subtitle.
                    val messages = UnreadableIssueMessages.messageIds(it)

                    with (messages) {
                        return@map ResourceDetailRow.UnreadableError(
                            titleTextId = first,
                            subtitleTextId = second
                        )
                    }
                }
            }

            val readableDataRow =
                ResourceDetailRow.UnreadableSectionTitle(
                    titleTextId = R.string.readable_data
                )

            val dataProviderRow =
                ResourceDetailRow.ResourceDetailItemRow(
                    title = unreadableJsonDetail.info.title,
                    subtitle = unreadableJsonDetail.dataProvider.name
                )

            val itemRows = unreadableJsonDetail.info.items.map {
                ResourceDetailRow.ResourceDetailItemRow(
                    title = it.titleText,
                    subtitle = it.subtitleText
                )
            }

            val sourceDataRow =
                ResourceDetailRow.FHIRSourceDataRow(
                    recordIdentifier = unreadableJsonDetail.identifier,
                    userIdentifier = unreadableJsonDetail.userIdentifier
                )

            // The readable section mirrors createReadableRecyclerViewData except for the section
            // title placed before the provider row.
            return@withContext listOf(
                resourceDetailCategoryRow,
                unreadableAspectsRow,
            ) + (errorRows) + listOf(
                readableDataRow,
                dataProviderRow,
            ) + itemRows + listOf(
                sourceDataRow
            )
        }
    }
}
