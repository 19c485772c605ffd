/*
 * Shows a searchable, paged list of sites filtered by a kind passed in navigation arguments, and
 * opens the details screen for the tapped site. onCreateView binds the views and reads the filter,
 * then setupInvitationCodeOrList builds the adapter and starts search, either at once or after an
 * invitation code is posted to the SiteViewModel. setupSearch debounces the view model's query
 * LiveData and turns each query into paged results for the adapter. It also collects the adapter's
 * load states to drive the progress bar, the error toast and the "none found" row. Row taps are
 * gated by selectionPending, which is set on the first accepted tap and cleared in onResume.
 */
package org.bralaren.android.phr.ui.provider

import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.data.AppError
import org.bralaren.android.phr.ui.util.EmailFeedbackHelper
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.SiteListEntry
import org.bralaren.android.phr.data.dataprovider.SiteListFilter
import org.bralaren.android.phr.data.dataprovider.SitePagingSource
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.config.FeatureFlags

/**
 * Every lateinit view is assigned in onCreateView before setupInvitationCodeOrList runs, so any
 * helper called earlier throws UninitializedPropertyAccessException.
 */
class SelectSiteListFragment : Fragment() {

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var providerRecyclerView: RecyclerView
    /**
     * Created in setupRecyclerView, which always runs before setupSearch, so submitData and the
     * loadStateFlow collector always find it assigned.
     */
    private lateinit var contentAdapter: SiteListAdapter
    private lateinit var loadingProgress: ProgressBar
    private lateinit var titleView: TextView
    private lateinit var searchView: SearchView
    private lateinit var beginSearchInstructionView: TextView
    private lateinit var invitationCodeSubmitButton: Button
    private lateinit var invitationCodeEditText: EditText
    private lateinit var invitationCodeConstraintLayout: ConstraintLayout
    private lateinit var selectProviderGroupLayout: Group
    private lateinit var appendProgress: LinearProgressIndicator
    private lateinit var siteListNoneFoundItemLayout: View
    /**
     * Set true on the first accepted row tap and cleared only in onResume, so further taps are
     * ignored while the site is being selected and until this screen is resumed again.
     */
    private var selectionPending: Boolean = false
    /**
     * Read once in onCreateView and used only to choose which page-view analytics event onResume
     * sends.
     */
    private var onboarding: Boolean = false
    /**
     * Replaced in onCreateView through valueOf on the navigation argument, which throws
     * IllegalArgumentException for a name that is not an enum constant.
     */
    private var siteListFilter: SiteListFilter = SiteListFilter.CLINICAL

    /**
     * Scoped to the activity, so it is shared beyond this fragment; siteViewModel below is scoped
     * to this fragment.
     */
    private val providerViewModel: PhrViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    private val siteViewModel: SiteViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    /**
     * `LiveData` wrapper which only notifies the observer after a `delay` duration has passed.
     */
    private fun <T : String?> MutableLiveData<T>.debounce(
        duration: Long,
        coroutineScope: CoroutineScope
    ) = MediatorLiveData<T>().also { mld ->
        var job: Job? = null
        // Each source change cancels the pending job and starts a new one, so only the last value
        // in a quiet window gets through. For example, "c", "ca", "cab" typed 200 ms apart emit
        // only "cab", 500 ms after the last key. The value is re-read from the source after the
        // delay, not taken from the lambda argument.
        mld.addSource(this) {
            job?.cancel()
            job = coroutineScope.launch {
                // Don't delay if the search query is empty
                if (!this@debounce.value.isNullOrBlank()) {
                    delay(duration)
                }
                mld.value = this@debounce.value
            }
        }
    }

    /**
     * The return value lets onRowSelected treat a tap that only dismisses the keyboard as
     * consumed, without selecting a row.
     */
    private fun clearSearchFocus(): Boolean {
        // clear the focus, but only if the search view has focus
        return if (searchView.hasFocus()) {
            searchView.clearFocus()
            true
        } else {
            false
        }
    }

    /**
     * Given to the adapter for row images; only AppError.NotFound becomes a null drawable, and any
     * other exception propagates.
     */
    private fun getPlaceholderForSite(site: SiteListEntry): Drawable? {
        return try {
            siteViewModel.placeholderFor(site)
        } catch (t: AppError.NotFound) {
            null
        }
    }

    private fun openSiteDetails(siteId: Identifier<*>, userId: Identifier<*>) {
        // The flag is true only for the SHC filter, and it is forwarded to the details
        // destination.
        val shc = siteListFilter == SiteListFilter.SHC
        val action = org.bralaren.android.phr.ui.provider.SelectSiteListFragmentDirections.actionSiteDetails(
            siteId.toString(),
            userId.toString(),
            shc
        )
        FragmentNavigation.navigate(this, action)
    }

    private fun updateLoadState(loadState: CombinedLoadStates) {
        // A blank query exception is not reported as an error: no toast is shown and the
        // "none found" row stays hidden.
        val blankQuery = (loadState.source.refresh as? LoadState.Error)?.error is SitePagingSource.BlankQueryException
        if (!blankQuery && loadState.source.refresh is LoadState.Error) {
            Toast.makeText(
                requireContext(),
                requireContext().getString(R.string.site_list_error_message),
                Toast.LENGTH_LONG
            ).show()
        }

        // progress indicator is shown while any of refresh/append/prepend is loading
        appendProgress.visibility = if (loadState.source.refresh is LoadState.Loading ||
            loadState.source.append is LoadState.Loading ||
            loadState.source.prepend is LoadState.Loading
        ) View.VISIBLE else View.GONE

        // empty row goes on when appending is finished and there are no more items to append, and
        // if there are no items fetched.
        if (loadState.append.endOfPaginationReached && contentAdapter.itemCount < 1) {
            providerRecyclerView.visibility = View.GONE
            siteListNoneFoundItemLayout.visibility = if (blankQuery) View.GONE else View.VISIBLE
        } else {
            providerRecyclerView.visibility = View.VISIBLE
            siteListNoneFoundItemLayout.visibility = View.GONE
        }
    }

    private fun setupInvitationCodeOrList(view: View) {
        setupRecyclerView()
        // With invitation codes turned off, search starts at once and passes a null invitation
        // code.
        if (FeatureFlags.INVITATION_CODE_ENABLED) {
            showInvitationCodeInput(view)
        } else {
            invitationCodeConstraintLayout.visibility = View.GONE
            selectProviderGroupLayout.visibility = View.VISIBLE
            setupSearch(view, null)
        }
    }

    private fun showInvitationCodeInput(view: View) {
        appendProgress.visibility = View.GONE
        siteListNoneFoundItemLayout.visibility = View.GONE
        selectProviderGroupLayout.visibility = View.GONE
        beginSearchInstructionView.visibility = View.GONE
        invitationCodeConstraintLayout.visibility = View.VISIBLE
        invitationCodeEditText.requestFocus()
        invitationCodeSubmitButton.setOnClickListener(::onSubmitInvitationCode)
        invitationCodeEditText.setOnEditorActionListener(::onInvitationEditorAction)
        // LiveData delivers a value it already holds as soon as it is observed, so a code stored
        // earlier in the view model skips the input and goes straight to search.
        siteViewModel.getInvitationCodeInput().observe(viewLifecycleOwner) { invitationCode ->
            selectProviderGroupLayout.visibility = View.VISIBLE
            invitationCodeConstraintLayout.visibility = View.GONE
            setupSearch(view, invitationCode)
        }
    }

    private fun onSubmitInvitationCode(view: View) {
        // Disabled first so a repeated click cannot post twice. It is re-enabled only for blank
        // input; a non-blank code leaves it disabled while the observer hides the input layout.
        invitationCodeSubmitButton.isEnabled = false
        val invitationCode = invitationCodeEditText.text.toString()
        if (invitationCode.isBlank()) {
            invitationCodeSubmitButton.isEnabled = true
            return
        }
        // postValue delivers asynchronously on the main thread to the observer registered in
        // showInvitationCodeInput.
        siteViewModel.getInvitationCodeInput().postValue(invitationCode)
    }

    private fun onInvitationEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Routing the Enter key and the IME Done action through performClick applies the same
        // blank check as a button tap. Returning false in both cases leaves the editor's default
        // handling in place.
        if (event?.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            invitationCodeSubmitButton.performClick()
            return false
        }
        return false
    }

    private fun onRowSelected(entry: SiteListEntry) {
        // clearSearchFocus is evaluated first, so while the keyboard is open a tap only dismisses
        // it.
        if (clearSearchFocus() || selectionPending) {
            return
        }
        AnalyticsTracker.track(
            this, when (siteListFilter) {
                SiteListFilter.SHC -> AnalyticsEvent.CLICK_SHC_PROVIDER_ITEM_SELECTED
                SiteListFilter.CLINICAL -> AnalyticsEvent.CLICK_CLINICAL_PROVIDER_ITEM_SELECTED
                SiteListFilter.MHEALTH -> AnalyticsEvent.CLICK_MHEALTH_PROVIDER_ITEM_SELECTED
            }
        )
        selectionPending = true
        // Navigation happens only when currentUser returns a user. If it returns null,
        // selectionPending stays true and rows stay blocked until onResume.
        siteViewModel.viewModelScope.launch {
            siteViewModel.selectSite(entry)

            val user = siteViewModel.currentUser()
            user?.let {
                openSiteDetails(entry.identifier, user.identifier)
            }
        }
    }

    private fun setupFeedbackLink() {
        val textBox = siteListNoneFoundItemLayout.findViewById<TextView>(R.id.siteListEmptyFeedbackTextView)
        val text = requireContext().getString(R.string.site_list_empty_feedback_paragraph)
        val linkText = requireContext().getString(R.string.site_list_empty_feedback_link)
        val spannableLinkString = SpannableString(text)
        val linkSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsTracker.track(this@SelectSiteListFragment, AnalyticsEvent.EVENT_PROVIDER_EMAIL_FEEDBACK)

                val subject = requireContext().getString(R.string.site_feedback_subject)
                val message = requireContext().getString(R.string.site_feedback_body)
                EmailFeedbackHelper.send(this@SelectSiteListFragment, requireContext().getString(R.string.feedback_email_recipient), subject, message)
            }
        }
        // linkText is used as a regular expression matched without case. Its range is inclusive,
        // hence last + 1 for the span end. For example, "Can't find it? Send feedback" with "send
        // feedback" gives 15..27 and a span of 15 to 28. With no match, the text view keeps its
        // layout text and has no link.
        val linkRange = Regex(linkText, RegexOption.IGNORE_CASE).find(text)?.range
        if (linkRange != null) {
            spannableLinkString.setSpan(linkSpan, linkRange.first, linkRange.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textBox.text = spannableLinkString
            textBox.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setupSearch(
        view: View,
        invitationCode: String?
    ) {
        // Tapping anywhere on the root view dismisses the search keyboard.
        view.setOnClickListener(::onSearchClicked)
        siteViewModel.initialize(requireContext())

        // Queries reach searchSites only after 500 ms without further typing, or at once when
        // blank.
        val debouncedLiveData = siteViewModel.searchSource.debounce(
            duration = 500,
            coroutineScope = siteViewModel.viewModelScope
        )

        var currentPagingSource: LiveData<*>? = null
        debouncedLiveData.observe(viewLifecycleOwner) { queryString ->
            // Once the query is not blank, the "Begin Searching" instruction view is hidden.
            if (!queryString.isNullOrBlank()) {
                beginSearchInstructionView.visibility = View.GONE
            }

            // don't filter results when mHealth is enabled.
            val siteListFilterToUse = if (FeatureFlags.MHEALTH_ENABLED) {
                null
            } else {
                siteListFilter
            }
            // Each debounced query builds a new paged source that carries the current invitation
            // code.
            val pagingDataSource = siteViewModel.searchSites(queryString, siteListFilterToUse, invitationCode)
            currentPagingSource?.removeObservers(viewLifecycleOwner)
            currentPagingSource = pagingDataSource
            lifecycleScope.launch {
                pagingDataSource.observe(viewLifecycleOwner) {
                    // submitData replaces whatever stream the adapter was showing, so the list
                    // reflects the latest query.
                    contentAdapter.submitData(lifecycle, it)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view's lifecycleScope, so load-state updates keep coming while
            // the view lives.
            contentAdapter.loadStateFlow.collect {
                updateLoadState(it)
            }
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke reaches the view model; the debounced observer above decides
                // when a search actually runs.
                siteViewModel.updateSearchQuery(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting only hides the keyboard, because the query text already arrived
                // through onQueryTextChange.
                searchView.clearFocus()
                return true
            }
        })
    }

    private fun onSearchClicked(view: View) {
        clearSearchFocus()
    }

    private fun setupRecyclerView() {
        contentAdapter = SiteListAdapter(
            ::onRowSelected,
            ::getPlaceholderForSite,
            requireContext()
        )
        providerRecyclerView.setHasFixedSize(true)
        providerRecyclerView.layoutManager = layoutManager
        providerRecyclerView.adapter = contentAdapter

        // SHC and CLINICAL share one hint string, and MHEALTH has its own.
        when (siteListFilter) {
            SiteListFilter.SHC, SiteListFilter.CLINICAL -> searchView.queryHint =
                context?.getString(R.string.select_provider_search_query_hint)

            SiteListFilter.MHEALTH -> searchView.queryHint =
                context?.getString(R.string.select_mhealth_search_query_hint)
        }

        val dividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The non-null assertion throws if the divider drawable resource cannot be loaded.
        val colorDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.gray_light_divider)!!
        dividerItemDecoration.setDrawable(colorDrawable)
        providerRecyclerView.addItemDecoration(dividerItemDecoration)
        // Runs here because siteListNoneFoundItemLayout is already bound by onCreateView before
        // this method is called.
        setupFeedbackLink()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_list_site, container, false)
        onboarding = providerViewModel.isOnboarding()

        layoutManager = LinearLayoutManager(requireContext())
        providerRecyclerView = view.findViewById(R.id.providerRecyclerView)
        searchView = view.findViewById(R.id.searchView)
        beginSearchInstructionView = view.findViewById(R.id.beginSearchInstructionTextView)
        loadingProgress = view.findViewById(R.id.loadingProgress)
        titleView = view.findViewById(R.id.titleTextView)

        val args: SiteListArgs by navArgs()
        // The filter must be set before setupInvitationCodeOrList, which uses it for the query
        // hint and the search filter.
        siteListFilter = SiteListFilter.valueOf(args.siteListFilterName)

        invitationCodeSubmitButton = view.findViewById(R.id.submitInvitationCodeButton)
        invitationCodeEditText = view.findViewById(R.id.siteListInvitationCodeEditText)
        selectProviderGroupLayout = view.findViewById(R.id.siteListSelectProviderGroup)
        invitationCodeConstraintLayout = view.findViewById(R.id.siteListInvitationCodeLayout)
        siteListNoneFoundItemLayout = view.findViewById(R.id.siteListNoneFoundItem)
        appendProgress = view.findViewById(R.id.siteListAppendProgress)
        // Called last because it uses every view bound above.
        setupInvitationCodeOrList(view)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Re-enables row selection when the user comes back, for example from the details screen.
        selectionPending = false
        // The event depends on both the filter and the onboarding flag, giving six possible page
        // views.
        AnalyticsTracker.trackPage(
            this, when (siteListFilter) {
                SiteListFilter.SHC -> {
                    if (onboarding) {
                        AnalyticsEvent.PAGE_ONBOARDING_ADD_HEALTH_DATA_SHC_FROM_PROVIDER
                    } else {
                        AnalyticsEvent.PAGE_ADD_HEALTH_DATA_SHC_FROM_PROVIDER
                    }
                }

                SiteListFilter.CLINICAL -> {
                    if (onboarding) {
                        AnalyticsEvent.PAGE_ONBOARDING_ADD_HEALTH_DATA_PROVIDER
                    } else {
                        AnalyticsEvent.PAGE_ADD_HEALTH_DATA_PROVIDER
                    }
                }

                SiteListFilter.MHEALTH -> {
                    if (onboarding) {
                        AnalyticsEvent.PAGE_ONBOARDING_ADD_HEALTH_DATA_MHEALTH
                    } else {
                        AnalyticsEvent.PAGE_ADD_HEALTH_DATA_MHEALTH
                    }
                }

            }
        )
    }

    companion object
}
