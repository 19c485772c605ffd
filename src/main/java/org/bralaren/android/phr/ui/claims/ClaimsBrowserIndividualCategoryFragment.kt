/*
 * Shows the claims of one category as a tappable list. The category code is read from the fragment
 * arguments in onCreate. Once the view exists, the list is built and the activity-scoped view
 * model's claims LiveData is observed. Each emitted model is filtered and mapped to rows on a
 * background dispatcher, inside a job that replaces any earlier one, and the rows reach the
 * adapter on the main thread. Tapping a row hands its record identifier to the navigation
 * delegate.
 */
package org.bralaren.android.phr.ui.claims

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.claims.ClaimsForBrowsingModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.ui.ClaimsRowViewHolder
import org.bralaren.android.phr.ui.UiException
import org.bralaren.android.phr.ui.util.ViewModelFactories

class ClaimsBrowserIndividualCategoryFragment(private val navigationDelegate: ClaimsNavigationDelegate) :
    Fragment() {

    /**
     * Each row reports its RowType, and the adapter picks a view holder from it.
     */
    sealed class ClaimsBrowserIndividualCategoryRowIdentifier : RowItem<RowType> {
        data class ClaimRow(val topText:String, val bottomText:String, val recordId: Identifier<EncryptedFHIRRRecord>) : ClaimsBrowserIndividualCategoryRowIdentifier() {
            override val viewType: RowType = RowType.ClaimRow
        }
    }

    /**
     * Scoped to the activity, so fragments hosted by the same activity share one instance and one
     * claims stream.
     */
    private val viewModel: ClaimsBrowserViewModel by activityViewModels { ViewModelFactories.create(this) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var contentAdapter: ClaimRowAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager

    private lateinit var categoryType: ClaimsCategory

    /**
     * Holds the latest row-building coroutine so that a newer emission can cancel an older one
     * that is still running.
     */
    private var rowDataJob: Job? = null

    private fun observeViewModel() {
        // This relies on loadClaims having already run on the shared view model, because
        // claimsLiveData dereferences its channel data with !!. Observing with viewLifecycleOwner
        // ends the observation when the view is destroyed.
        viewModel.claimsLiveData.observe(viewLifecycleOwner) { entries ->
            updateUI(entries)
        }
    }

    private fun setupRecyclerView() {
        contentAdapter = ClaimRowAdapter(::onRowPressedListener)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = contentAdapter
    }

    private fun onRowPressedListener(rowItem: ClaimsBrowserIndividualCategoryRowIdentifier) {
        if(rowItem is ClaimsBrowserIndividualCategoryRowIdentifier.ClaimRow) {
            navigationDelegate.onNavigate(this, ClaimsNavigationAction.GoToRecordDetail(rowItem.recordId))
        }
    }

    private fun updateUI(claims: ClaimsForBrowsingModel, ) {
        // Cancelling first stops a slower, older job from overwriting newer rows. For example, if
        // two models arrive back to back, only the second one's rows are set.
        rowDataJob?.cancel()
        // The job is tied to the view lifecycle, and contentAdapter is touched only on the main
        // thread.
        rowDataJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val dataset = createRowData(claims, categoryType)
            contentAdapter.setRowData(dataset)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle throws. A present bundle without the key makes getInt return
        // 0, which fromCode then maps. Any code that maps to null also throws.
        categoryType = ClaimsCategory.fromCode(arguments?.getInt("category_type") ?: throw UiException.MessageException("Fragment requires category_type")) ?:
            throw UiException.MessageException("Fragment requires category_type")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.claims_browser_individual_category_fragment,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())

        // Order matters: viewManager must be assigned before setupRecyclerView reads it, and
        // contentAdapter must exist before observing, because updateUI writes to it.
        setupRecyclerView()
        observeViewModel()
    }

    private class ClaimRowAdapter(private val onRowPressedListener: (ClaimsBrowserIndividualCategoryRowIdentifier)->Unit): BaseRecyclerAdapter<RowType, ClaimsBrowserIndividualCategoryRowIdentifier>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Only value 1 (ClaimRow) is known, and any other viewType throws.
            return when(RowType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")) {
                RowType.ClaimRow -> {
                    val inflater = LayoutInflater.from(parent.context)
                    ClaimsRowViewHolder(inflater, parent)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions outside the row list bind nothing.
            val content = rows.getOrNull(position) ?: return

            when (content) {
                is ClaimsBrowserIndividualCategoryRowIdentifier.ClaimRow -> {
                    val viewHolder = holder as ClaimsRowViewHolder
                    viewHolder.topTextView.text = content.topText
                    viewHolder.bottomTextView.text = content.bottomText
                    // The listener is replaced on every bind, so a recycled holder reports the row
                    // it now shows.
                    viewHolder.itemView.setOnClickListener {
                        onRowPressedListener(content)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * The work runs on Dispatchers.Default. ALL keeps every claim, and any other category
         * keeps only matching claims in their original order. For example, claims of categories
         * [X, Y, X] viewed as X give two rows.
         */
        suspend fun createRowData(claims: ClaimsForBrowsingModel, categoryType: ClaimsCategory) : List<ClaimsBrowserIndividualCategoryRowIdentifier> = withContext(
            Dispatchers.Default) {
            claims.claimsData.filter { categoryType == ClaimsCategory.ALL || categoryType == it.category }.map {
                // The summary title becomes the top line and the value text the bottom line.
                ClaimsBrowserIndividualCategoryRowIdentifier.ClaimRow(it.resourceSummary.titleText, it.resourceSummary.valueText, it.recordId)
            }
        }
    }

    enum class RowType(override val value:Int): ItemViewType {
        ClaimRow(1);
        companion object {
            /**
             * fromValue returns null for any int with no matching entry.
             */
            private val valuesByValue = RowType.values().associateBy(RowType::value)
            fun fromValue(value:Int) = valuesByValue[value]
        }
    }
}
