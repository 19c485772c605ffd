/*
 * Shows a user's claims in three category tabs with a loading spinner, an empty state with a
 * button to add a data source, and a sort toggle. The fragment shares an activity-scoped
 * ClaimsBrowserViewModel. onViewCreated wires the views and the pager, asks the view model to load
 * claims newest first, and then observes claimsLiveData. Each emission switches view visibility by
 * state and updates the sort icon. A tap on either sort control sends the opposite ordering to the
 * view model and blocks further taps until an emission reports that ordering. Category pages
 * report navigation through onNavigate, which opens the record detail screen.
 */
package org.bralaren.android.phr.ui.claims

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.R
import org.bralaren.android.phr.claims.ClaimsForBrowsingModel
import org.bralaren.android.phr.claims.SortingDirection
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.ui.util.ViewModelFactories

class ClaimsBrowserFragment : Fragment(), ClaimsNavigationDelegate {
    /**
     * Scoped to the activity, so the same instance outlives this fragment's view and is shared
     * with other fragments of that activity.
     */
    private val viewModel: ClaimsBrowserViewModel by activityViewModels { ViewModelFactories.create(this) }

    /**
     * These views are assigned in onViewCreated, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewPagerContainer: LinearLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var sortingButton: Button
    private lateinit var sortingIcon: ImageView
    private lateinit var addDataSourceButton: Button
    private lateinit var emptyStateTextView: TextView

    // Sort order requested by the user that the observed data doesn't reflect yet.
    private var sortOrder: SortingDirection? = null

    private var pagerAdapter: ClaimsPagerAdapter? = null

    /**
     * Produced by classifyState from each observed model.
     */
    enum class ViewState {
        LOADING,
        EMPTY,
        HAS_CLAIMS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.claims_browser_fragment, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager = view.findViewById(R.id.view_pager)
        tabLayout = view.findViewById(R.id.tab_layout)
        viewPagerContainer = view.findViewById(R.id.view_pager_container)
        progressBar = view.findViewById(R.id.progress_bar)
        sortingButton = view.findViewById(R.id.sorting_button)
        sortingIcon = view.findViewById(R.id.sorting_icon)
        addDataSourceButton = view.findViewById(R.id.add_data_source_button)
        emptyStateTextView = view.findViewById(R.id.empty_state_textview)

        sortingButton.setOnClickListener { toggleSortOrder() }
        sortingIcon.setOnClickListener { toggleSortOrder() }
        addDataSourceButton.setOnClickListener { openProviderAuth() }

        // TabTitleConfigurator indexes CATEGORIES by tab position, so the adapter must not report
        // more pages than CATEGORIES has entries.
        pagerAdapter = ClaimsPagerAdapter(this, CATEGORIES, this)
        viewPager.adapter = pagerAdapter

        val mediator = TabLayoutMediator(tabLayout, viewPager, TabTitleConfigurator)
        // TabLayoutMediator.attach requires the ViewPager2 to already have an adapter, so this
        // must run after the adapter assignment above.
        mediator.attach()

        // Initial load
        val context = requireContext()
        // NEWEST_FIRST is requested every time the view is created, not only on the first
        // creation.
        viewModel.loadClaims(
            context,
            SortingDirection.NEWEST_FIRST
        )

        // LiveData delivers its current value on observe, so a model already held by the view
        // model renders at once.
        observeState()
    }

    private fun observeState() {
        // Bound to viewLifecycleOwner so the observer is removed when the view is destroyed and
        // the lateinit views are never touched afterwards.
        viewModel.claimsLiveData.observe(viewLifecycleOwner) { observed: ClaimsForBrowsingModel ->
            when(classifyState(observed)) {
                ViewState.LOADING -> {
                    viewPagerContainer.visibility = View.GONE
                    sortingIcon.visibility = View.GONE
                    sortingButton.visibility = View.GONE
                    emptyStateTextView.visibility = View.GONE
                    addDataSourceButton.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                }
                ViewState.EMPTY -> {
                    viewPagerContainer.visibility = View.GONE
                    sortingIcon.visibility = View.GONE
                    sortingButton.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    emptyStateTextView.visibility = View.VISIBLE
                    addDataSourceButton.visibility = View.VISIBLE
                }
                ViewState.HAS_CLAIMS -> {
                    progressBar.visibility = View.GONE
                    emptyStateTextView.visibility = View.GONE
                    addDataSourceButton.visibility = View.GONE
                    viewPagerContainer.visibility = View.VISIBLE
                    sortingIcon.visibility = View.VISIBLE
                    sortingButton.visibility = View.VISIBLE
                }
            }

            // Drop suppression as soon as reality matches - don't wait for a real value change.
            if (sortOrder == observed.sortingDirection)
                // For example, a tap while showing NEWEST_FIRST stores OLDEST_FIRST. Taps are
                // ignored until an emission carrying OLDEST_FIRST arrives, and then this resets
                // the field to null.
                sortOrder = null

            // The icon follows the observed direction, not the pending request, so it flips only
            // once the reordered data arrives: a down caret for newest first and an up caret for
            // oldest first.
            when (observed.sortingDirection) {
                SortingDirection.NEWEST_FIRST -> sortingIcon.setImageResource(R.drawable.ic_caret_down)
                SortingDirection.OLDEST_FIRST -> sortingIcon.setImageResource(R.drawable.ic_caret_up)
                else -> { }
            }
        }
    }

    /**
     * isLoading is checked first, so an empty list while loading shows the spinner rather than the
     * empty message.
     */
    private fun classifyState(observed: ClaimsForBrowsingModel): ViewState {
        return when {
            observed.isLoading -> ViewState.LOADING
            observed.claimsData.isEmpty() -> ViewState.EMPTY
            else -> ViewState.HAS_CLAIMS
        }
    }

    /**
     * A singleton with no fragment reference. It reads only the companion's CATEGORIES and label
     * mapping.
     */
    private object TabTitleConfigurator : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            val category = CATEGORIES[position]
            tab.setText(getLabelResId(category))
        }
    }

    private fun openProviderAuth() {
        // The BuildConfig flag chooses between the invitation screen and direct provider
        // authorization, and both are opened with isOnboarding false.
        findNavController().navigate(
                if (BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID)
                    ClaimsBrowserDirections.providerAuthInvitationDirections(false)
                else
                    ClaimsBrowserDirections.providerAuthDirections(isOnboarding = false),
                defaultNavOptions
        )
    }

    private fun toggleSortOrder() {
        // Ignore taps while a requested sort order change is still pending.
        if (sortOrder != null)
            return

        // If nothing has been emitted yet, the tap does nothing and sortOrder stays null.
        val currentSortOrder = viewModel.claimsLiveData.value?.sortingDirection ?: return

        // The chosen opposite direction is passed to updateClaimsOrdering inside also, before the
        // assignment to sortOrder completes.
        sortOrder = when(currentSortOrder){
            SortingDirection.NEWEST_FIRST -> SortingDirection.OLDEST_FIRST
            SortingDirection.OLDEST_FIRST -> SortingDirection.NEWEST_FIRST
        }.also { viewModel.updateClaimsOrdering(it) }
    }

    override fun onNavigate(fragment: ClaimsBrowserIndividualCategoryFragment, action: ClaimsNavigationAction) {
        // Navigation needs an observed model; without one, every action is ignored.
        val value = viewModel.claimsLiveData.value ?: return
        when (action) {
            is ClaimsNavigationAction.GoToRecordDetail -> {
                // The detail screen needs the user's identifier, so without a user the tap does
                // nothing.
                val user = value.user ?: return
                val directions =
                    ClaimsBrowserDirections
                        .resourceDetailDirections(action.recordId.toString(), user.identifier.toString(), ResourceDetailType.READABLE)

                findNavController().navigate(directions, defaultNavOptions)
            }
            else -> Unit
        }
    }

    companion object {
        /**
         * List order fixes the tab order, with ALL at position 0, and is shared by the pager
         * adapter and the tab titles.
         */
        private val CATEGORIES = listOf(ClaimsCategory.ALL, ClaimsCategory.MEDICAL, ClaimsCategory.PRESCRIPTION)

        /**
         * Maps each category to the string resource used as its tab title.
         */
        @StringRes private fun getLabelResId(category: ClaimsCategory) = when(category){
            ClaimsCategory.ALL ->  R.string.claim_category_type_all
            ClaimsCategory.MEDICAL -> R.string.claim_category_type_medical
            ClaimsCategory.PRESCRIPTION -> R.string.claim_category_type_prescription
        }
    }
}
