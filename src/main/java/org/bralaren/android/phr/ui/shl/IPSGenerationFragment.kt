/*
 * Runs a four-step wizard that gathers choices for an IPS request, starts the generation and shows
 * its progress. A ViewPager2 with swiping turned off holds the explanation, resource-type
 * selection, configuration and generating pages. Each page's callbacks call back into this
 * fragment, and showPage then moves the pager, the selection dots and the toolbar title together.
 * The chosen resource types are kept between the selection and configuration steps, then sent with
 * the title, passcode and expiry to IpsViewModel. Success leaves the screen and sends an app
 * event; a failure is tracked, shown on an error overlay and returns the pager to resource
 * selection.
 */
package org.bralaren.android.phr.ui.shl

import org.bralaren.android.phr.analytics.AnalyticsEvent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import org.bralaren.android.phr.events.AppEvent
import org.bralaren.android.phr.ui.shl.ipsgeneration.ConfigurationFragment
import org.bralaren.android.phr.ui.shl.ipsgeneration.ExplanationPageFragment
import org.bralaren.android.phr.ui.shl.ipsgeneration.GeneratingFragment
import org.bralaren.android.phr.ui.shl.ipsgeneration.IpsPagerAdapter
import org.bralaren.android.phr.ui.shl.ipsgeneration.ResourceTypeSelectFragment
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import timber.log.Timber
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.ViewModelFactories

class IPSGenerationFragment : Fragment() {
    private lateinit var viewPager: ViewPager2
    private lateinit var dotLayout: LinearLayout
    private lateinit var errorLayout: ConstraintLayout
    private lateinit var errorText: TextView
    private lateinit var errorTextDetail: TextView
    private lateinit var errorTryAgainButton: TextView
    private lateinit var errorCancelButton: TextView
    /**
     * Flipped by each tap on the error text, and decides whether the detail line is shown.
     */
    private var errorDetailVisible: Boolean = false
    private val phrViewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }
    private val ipsViewModel: IpsViewModel by viewModels { ViewModelFactories.create(this) }

    /**
     * Stays empty until the user applies a selection in toConfigureForm; onConfigure later reads
     * it, so it must be set before the configure step.
     */
    private var resourceTypesFilter: List<RequestIPSFromAPIUseCase.ResourceTypes> = listOf()

    /** index corresponds to viewPager position */
    enum class Step(val index: Int) {
        // Each index must match the fragment's position in the list given to setFragments and the
        // order of the dots.
        Explanation(0),
        ResourceSelect(1),
        Configure(2),
        Generating(3)
    }

    /**
     * Shared exit path for the explanation cancel, the resource-selection cancel and the error
     * overlay's cancel button; popping the back stack leaves this screen.
     */
    private fun cancelGeneration() {
        errorLayout.visibility = GONE
        view?.invalidate()
        findNavController().popBackStack()
    }

    private fun toResourceSelection() {
        showPage(Step.ResourceSelect)
    }

    /**
     * The selection is stored before the page changes because the configuration callback gets only
     * title, passcode and expiry, not the types.
     */
    private fun toConfigureForm(selectedResourceTypes: List<RequestIPSFromAPIUseCase.ResourceTypes>) {
        resourceTypesFilter = selectedResourceTypes
        showPage(Step.Configure)
    }

    /**
     * Switches to the generating page first, so progress is visible while the request starts with
     * the stored filter.
     */
    private fun onConfigure(title: String, passCode: String, expiresAt: Long) {
        showPage(Step.Generating)
        startIpsGeneration(resourceTypesFilter, title, passCode, expiresAt)
    }

    /**
     * Every page change should pass through here so that the pager, dots and title never disagree.
     */
    private fun showPage(page: Step) {
        val pageIndex = page.index
        viewPager.setCurrentItem(pageIndex, true)
        updateDots(pageIndex)
        updateTitle(page)
    }

    /**
     * With four dots and currentStep 2, only the third dot is selected. When no dots have been
     * added yet, the loop does nothing.
     */
    private fun updateDots(currentStep: Int) {
        for (i in 0 until dotLayout.childCount) {
            dotLayout.getChildAt(i).isSelected = (i == currentStep)
        }
    }

    private fun updateTitle(page: Step) {
        val titleResId =
            when (page) {
                Step.Explanation -> R.string.ips_generation_title
                Step.ResourceSelect -> R.string.ips_select_resource_types_title
                Step.Configure -> R.string.configure_dialog_title
                Step.Generating -> R.string.shl_title
            }
        // If there is no action bar, the title is left unchanged.
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(requireContext().getString(titleResId))
    }

    private fun bindViews(rootView: View) {
        dotLayout = rootView.findViewById(R.id.dotLayout)
        viewPager = rootView.findViewById(R.id.viewPager)

        errorCancelButton = rootView.findViewById(R.id.errorCancelButton)
        errorTryAgainButton = rootView.findViewById(R.id.errorTryAgainButton)


        //pages are switched only through the page callbacks, not by swiping
        viewPager.isUserInputEnabled = false

        //step 0 explanation
        val explanationPageFragment = ExplanationPageFragment()
        explanationPageFragment.setOnNext(::toResourceSelection)
        explanationPageFragment.setOnCancel(::cancelGeneration)

        //step 1 resource selection
        val resourceTypeSelectFragment = ResourceTypeSelectFragment()
        resourceTypeSelectFragment.setOnApply(::toConfigureForm)
        resourceTypeSelectFragment.setOnCancel(::cancelGeneration)

        //step 2 configuration
        val configurationFragment = ConfigurationFragment()

        //step 3 generating
        val generatingFragment = GeneratingFragment()

        // The generate callback is wired only on API 24 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configurationFragment.setOnGenerate(::onConfigure)
        }

        // Built with childFragmentManager and this fragment's lifecycle, so the pages belong to
        // this fragment.
        val adapter =
            IpsPagerAdapter(childFragmentManager, lifecycle).apply {
                setFragments(
                    listOf(
                        explanationPageFragment,
                        resourceTypeSelectFragment,
                        configurationFragment,
                        generatingFragment
                    )
                )
            }
        viewPager.adapter = adapter

        //show explanation step
        showPage(Step.Explanation)

        // Adds one dot per page after the adapter is attached, so the dot count follows the page
        // count.
        for (i in 0 until adapter.itemCount) {
            dotLayout.addView(createDotView())
        }

        // errorLayout is assigned in onCreateView after bindViews returns. That works only because
        // it is read inside click listeners, which run later.
        errorCancelButton.setOnClickListener(){
            errorLayout.visibility = GONE
            cancelGeneration()
        }

        errorTryAgainButton.setOnClickListener(){
            errorLayout.visibility = GONE
            dismissErrorAndReselect()
        }

        // Repeated now that the dots exist, so the first dot is marked selected.
        showPage(Step.Explanation)
    }

    private fun createDotView(): View {
        return View(context).apply {
            val dotSize = resources.getDimensionPixelSize(R.dimen.onboarding_dot_size)
            val params =
                LinearLayout.LayoutParams(dotSize, dotSize).apply {
                    // Half of the margin goes on each side, so two neighbouring dots end up one
                    // full margin apart.
                    marginStart = resources.getDimensionPixelSize(R.dimen.onboarding_dot_margin) / 2
                    marginEnd = resources.getDimensionPixelSize(R.dimen.onboarding_dot_margin) / 2
                }
            layoutParams = params
            setBackgroundResource(R.drawable.onboarding_dot_selector)
        }
    }

    /**
     * Try again keeps the earlier resource filter until the user applies a new selection.
     */
    private fun dismissErrorAndReselect() {
        errorLayout.visibility = GONE
        view?.invalidate()
        showPage(Step.ResourceSelect)
    }

    /**
     * Only Success and Failure change the UI; a null value, Uploading and ShlGenerated are just
     * logged.
     */
    private fun handleState(it: RequestIPSFromAPIUseCase.IpsState?) {
        if (it == null) {
            Timber.d("requestIPS : Null")
        } else if (it is RequestIPSFromAPIUseCase.IpsState.Uploading) {
            Timber.d("Uploading data.")
        } else if(it is RequestIPSFromAPIUseCase.IpsState.ShlGenerated){
            Timber.d("SHL Generated")
        } else if (it is RequestIPSFromAPIUseCase.IpsState.Success) {
            AnalyticsTracker.track(
                this,
                AnalyticsEvent.IPS_GENERATION_SUCCESS
            )
            findNavController().popBackStack()
            // The IpsCreated event goes through the activity-scoped PhrViewModel, so screens
            // outside this fragment can react to it.
            ipsViewModel.viewModelScope.launch {
                phrViewModel.sendEvent(
                    AppEvent.IpsCreated
                )
            }
        } else if (it is RequestIPSFromAPIUseCase.IpsState.Failure) {
            trackFailure(it)
            logFailure(it)
        }
    }

    /**
     * Maps each known failure subtype to its own analytics event; any other Failure subtype is
     * reported as IPS_FAILURE_UNKNOWN.
     */
    private fun trackFailure(it: RequestIPSFromAPIUseCase.IpsState.Failure) {
        Timber.e(it.throwable, "Logging IPS failure " + it.description)
        when (it) {
            is RequestIPSFromAPIUseCase.IpsState.GenerationError -> AnalyticsTracker.track(
                this,
                AnalyticsEvent.IPS_GENERATION_ERROR
            )
            is RequestIPSFromAPIUseCase.IpsState.ApiInsertionError -> AnalyticsTracker.track(
                this,
                AnalyticsEvent.IPS_API_INSERTION_EXCEPTION
            )
            is RequestIPSFromAPIUseCase.IpsState.ApiGenerationError -> AnalyticsTracker.track(
                this,
                AnalyticsEvent.IPS_API_GENERATION_ERROR
            )
            else -> {
                AnalyticsTracker.track(
                    this,
                    AnalyticsEvent.IPS_FAILURE_UNKNOWN
                )
            }
        }
    }

    private fun logFailure(it: RequestIPSFromAPIUseCase.IpsState) {
        // A failure without a message shows no overlay, so the pager stays on the generating page.
        val message = it.message ?: return
        val name = it.javaClass.simpleName

        showError(name, message)
    }

    private fun showError(name: String, message: String) {
        Timber.d("IPS Generation error: " + name + " " + message)

        // For a state class named GenerationError with the message "timeout", the detail reads
        // "GenerationError: timeout".
        errorTextDetail.text = "$name: $message"
        errorLayout.visibility = VISIBLE
        // The pager moves behind the overlay, so after the overlay is dismissed the user is back
        // at resource selection.
        showPage(Step.ResourceSelect)
    }

    /**
     * Takes a View only so that it can be passed as a click-listener method reference.
     */
    private fun toggleErrorDetail(view: View) {
        errorDetailVisible = !errorDetailVisible
        errorTextDetail.visibility = if (errorDetailVisible) VISIBLE else GONE
    }

    /**
     * The request is prepared in the view model before it is requested. Each call adds a new
     * observer tied to viewLifecycleOwner, so it must run while the view exists.
     */
    fun startIpsGeneration(filterResources: List<RequestIPSFromAPIUseCase.ResourceTypes>, title: String, passCode: String, expiresAt: Long){

        ipsViewModel.prepareIpsRequest(
            filterResources,
            title, passCode, expiresAt
        )

        val ipsObservable = ipsViewModel.requestIps(requireContext())
        ipsObservable.observe(viewLifecycleOwner) { handleState(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // bindViews runs before the error views are looked up, so it must not touch errorLayout,
        // errorText or errorTextDetail directly.
        return inflater.inflate(R.layout.fragment_ips_generation, container, false).apply {
            bindViews(this)

            errorLayout = findViewById(R.id.errorLayout)
            errorLayout.visibility = GONE

            errorText = findViewById(R.id.errorText)
            errorTextDetail = findViewById(R.id.errorDetailText)

            errorText.setOnClickListener(this@IPSGenerationFragment::toggleErrorDetail)
        }
    }

    /**
     * Resets the fragment-scoped view model when the fragment itself is destroyed, not just its
     * view.
     */
    override fun onDestroy() {
        ipsViewModel.reset()
        super.onDestroy()
    }
}
