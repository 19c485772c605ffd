/*
 * Shows a searchable list of data providers, backed by SelectProviderViewModel's live data, and
 * lets the user pick one. onCreateView reads the navigation arguments (onboarding flag and
 * invitation code), finds the views, and then calls setupRecyclerView and attachListeners.
 * attachListeners starts a coroutine that initializes the view model and observes its live data.
 * Each emission goes through collectRows into the adapter. Tapping a provider row navigates to the
 * auth confirmation screen, and tapping the "no provider found" row opens an email composer.
 * navigationPending blocks repeat navigation until onResume clears it together with the search
 * query.
 */
package org.bralaren.android.phr.ui.provider

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.R
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.selectprovider.ProviderPreference
import org.bralaren.android.phr.selectprovider.ProviderWithPreference
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class SelectProviderFragment : Fragment() {

    /**
     * The cases are checked in order. While loading, the list is empty even if providers are
     * present. Otherwise each provider becomes one Provider row, in the same order. If there are
     * no providers, a single NoProviderFoundRow appears only when the search string is non-empty.
     * For example, not loading, no providers and search "abc" gives [NoProviderFoundRow], while
     * search "" gives an empty list.
     */
    companion object RowListBuilder {
        private fun collectRows(
            isLoading: Boolean,
            providers: List<ProviderWithPreference>,
            currentSearchString: String
        ): List<SelectProviderFragmentRowIdentifier> {
            return when {
                isLoading -> listOf()
                providers.isNotEmpty() -> providers.map {
                    SelectProviderFragmentRowIdentifier.Provider(
                        provider = it.provider,
                        preference = it.preference
                    )
                }
                providers.isEmpty() && currentSearchString.isNotEmpty() -> listOf(
                    SelectProviderFragmentRowIdentifier.NoProviderFoundRow
                )
                else -> listOf()
            }
        }
    }

    private val providerViewModel: SelectProviderViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    private val onboardingViewModel: OnboardingViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    private lateinit var providerRecyclerView: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerAdapter: ProviderSelectionAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var loadingErrorTextView: TextView
    /**
     * Set from args.isOnboarding in onCreateView. It controls whether the fake toolbar is visible,
     * which ProviderAuthState is passed to the view model, and it is forwarded to the next screen.
     */
    private var fakeToolbarShown = false
    /**
     * Set to true just before navigating and reset in onResume, so a second tap before the screen
     * changes does not navigate twice.
     */
    private var navigationPending = false
    /**
     * Assigned only when BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID is on, and passed to
     * providerViewModel.init.
     */
    private var invitationIdentifier: Identifier<DataProvider>? = null

    sealed class SelectProviderFragmentRowIdentifier: RowItem<RowType> {
        data class Provider(
            val provider: DataProvider,
            val preference: ProviderPreference?
        ) : SelectProviderFragmentRowIdentifier() {
            override val viewType = RowType.Provider
        }

        object NoProviderFoundRow : SelectProviderFragmentRowIdentifier() {
            override val viewType: RowType = RowType.NoProviderFound
        }
    }

    /**
     * Each entry's code is exposed as ItemViewType.value. fromCode reverses that mapping and
     * returns null for an unknown code such as 3.
     */
    enum class RowType(private val code: Int) : ItemViewType {
        Provider(1),
        NoProviderFound(2);

        override val value: Int
            get() = code

        companion object RowTypeLookup {
            /**
             * Built once, the first time the companion is accessed. Codes must stay unique,
             * because toMap keeps only the last entry for a duplicate key.
             */
            private val valuesByCode = values().map { it.value to it }.toMap()
            fun fromCode(code: Int) = valuesByCode[code]
        }
    }

    /**
     * Relies on onCreateView having already assigned providerRecyclerView and viewManager, since
     * both are lateinit. The adapter receives onRowSelected as its click callback and
     * getPlaceholderForProvider for row images.
     */
    private fun setupRecyclerView(view: View) {
        recyclerAdapter =
            ProviderSelectionAdapter(this::onRowSelected, ::getPlaceholderForProvider, requireContext())
        providerRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = recyclerAdapter
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                // The !! throws if the separator drawable cannot be loaded.
                setDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.empty_list_separator)!!)
            })
        }
        view.findViewById<View>(R.id.fake_toolbar).visibility = if (fakeToolbarShown) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun clearSearchFocus(): Boolean {
        return if (searchView.hasFocus()) {
            searchView.clearFocus()
            true
        } else {
            false
        }
    }

    private fun getPlaceholderForProvider(provider: DataProvider): Drawable {
        return providerViewModel.getPlaceholderImage(provider)
    }

    private fun navigateToProviderRecords(providerId: Identifier<DataProvider>, userId: Identifier<User>) {
        val options = navOptions {
            anim {
                enter = R.anim.slide_in_right
                exit = R.anim.slide_out_left
                popEnter = R.anim.slide_in_left
                popExit = R.anim.slide_out_right
            }
        }
        val action =
            SelectProviderFragmentDirections.companion.actionSelectProviderToProviderAuthInitialConfirmation(
                providerId.toString(),
                userId.toString(),
                fakeToolbarShown
            )
        findNavController().navigate(action, options)
    }

    private fun onRowSelected(row: SelectProviderFragmentRowIdentifier) {
        // Clearing focus comes first. A tap while the search field has focus only dismisses the
        // search for provider rows, so the user must tap again to select. The NoProviderFoundRow
        // still opens email either way.
        val searchTextCleared: Boolean = clearSearchFocus()
        when (row) {
            is SelectProviderFragmentRowIdentifier.Provider -> {
                if (searchTextCleared || navigationPending) {
                    return
                }
                // If the live data has no value yet, or the model has no currentUser, nothing
                // happens and navigationPending stays false.
                providerViewModel.liveData.value?.let { model ->
                    model.currentUser?.let { currentUser ->
                        navigationPending = true
                        navigateToProviderRecords(
                            providerId = row.provider.identifier,
                            userId = currentUser.identifier
                        )
                    }
                }
            }
            is SelectProviderFragmentRowIdentifier.NoProviderFoundRow -> sendFeedbackEmail()
        }
    }

    private fun attachListeners(parentView: View) {
        parentView.setOnClickListener {
            clearSearchFocus()
        }

        // Runs on the main thread in the view's lifecycle scope, so it is cancelled when the view
        // is destroyed. The observer is attached only after init returns. The onboarding flow type
        // is requested only in the onboarding case.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val onboardingType: ProviderAuthState = if (!fakeToolbarShown) {
                ProviderAuthState.NoOnboardingState.instance
            } else {
                val onboardingFlowType =
                    onboardingViewModel.getOnboardingFlowType(requireContext())
                ProviderAuthState.OnboardingTypeState(onboardingFlowType)
            }

            // Timeout in milliseconds, handed to the view model. The error text below depends on
            // the view model reporting timeoutReached.
            val timeout = 20000L
            providerViewModel.init(onboardingType, requireContext(), timeout, invitationIdentifier)

            providerViewModel.liveData.observe(viewLifecycleOwner, { viewModel ->
                progressBar.visibility = if (viewModel.isLoading) View.VISIBLE else View.GONE
                // The error shows only when loading is still true and the timeout was reached. For
                // example, isLoading=true with timeoutReached=false shows just the progress bar.
                loadingErrorTextView.visibility =
                    if (viewModel.isLoading && viewModel.timeoutReached) View.VISIBLE else View.GONE
                bindRows(
                    providers = viewModel.providers,
                    isLoading = viewModel.isLoading,
                    currentSearchString = viewModel.searchTerm
                )
            })
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting only hides the keyboard; filtering already happens on every keystroke
            // through onQueryTextChange.
            override fun onQueryTextSubmit(query: String) = true.also {
                searchView.clearFocus()
            }

            override fun onQueryTextChange(newText: String): Boolean {
                providerViewModel.updateWithSearchTerm(newText)
                return true
            }
        })
    }

    private fun bindRows(
        providers: List<ProviderWithPreference>,
        isLoading: Boolean,
        currentSearchString: String
    ) {
        val rows = RowListBuilder.collectRows(
            isLoading = isLoading,
            providers = providers,
            currentSearchString = currentSearchString
        )
        // Replaces the adapter's whole row set on every live data emission.
        recyclerAdapter.setRowData(rows)
    }


    private fun sendFeedbackEmail() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // only email apps handle this
            data = Uri.parse("mailto:")
            putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(requireContext().getString(R.string.ch_feedback_email))
            )
            putExtra(
                Intent.EXTRA_SUBJECT,
                requireContext().getString(R.string.select_provider_none_found_email_prompt_subject)
            )
            putExtra(
                Intent.EXTRA_TEXT,
                requireContext().getString(R.string.select_provider_none_found_email_prompt_body)
            )
        }

        // startActivity would throw if no activity handles the intent, so a toast is shown instead
        // when none resolves.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(
                requireContext(),
                R.string.select_provider_none_found_no_email_client, Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.select_provider_fragment, container, false)

        viewManager = LinearLayoutManager(requireContext())
        providerRecyclerView = view.findViewById(R.id.provider_recycler_view)
        searchView = view.findViewById(R.id.search_view)
        progressBar = view.findViewById(R.id.progress_bar)
        loadingErrorTextView = view.findViewById(R.id.loading_error_text_view)

        // Reads this fragment's navigation arguments through the navArgs delegate.
        val args: SelectProviderFragmentArgs by navArgs()
        fakeToolbarShown = args.isOnboarding

        // With the gate flag on, an invitation code is required and parsed into a DataProvider
        // identifier, and a missing one throws. With the flag off, supplying one throws. Either
        // exception propagates out of onCreateView.
        if (BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID) {
            invitationIdentifier = args.invitationCode?.let {
                val identifierString = it
                Identifier.parse<DataProvider>(identifierString)
            } ?: throw Exception("Must supply invitationCode")
        } else {
            if (args.invitationCode != null) {
                throw Exception("invitationCode not supported")
            }
        }


        setupRecyclerView(view)
        attachListeners(view)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Clearing the text without submitting still fires onQueryTextChange with an empty string,
        // which resets the view model's search term when the user returns to this screen.
        searchView.setQuery("", false)
        // Lets a provider be selected again after coming back from the next screen.
        navigationPending = false
    }
}
