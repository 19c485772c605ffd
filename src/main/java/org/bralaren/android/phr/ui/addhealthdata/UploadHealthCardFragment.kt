/*
 * Shows the ways to add a health card: from a file, by QR scan, from a provider (only when a
 * feature flag is on) and from a link. A file pick runs in several steps. The click first goes
 * through phrViewModel.checkAccess, then the document picker opens. The picked URI is read and
 * handed to HealthCardImporter, and the results are passed as arguments to the import results
 * screen. The loadingLayer overlay is set up in onCreateView, so that must run before any import.
 * Its visibility is set directly during an import and also follows
 * healthCardViewModel.loadingState.
 */
package org.bralaren.android.phr.ui.addhealthdata

import org.bralaren.android.phr.analytics.AnalyticsEvent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import org.bralaren.android.phr.config.FeatureFlags
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
import kotlinx.coroutines.launch
import org.bralaren.android.phr.model.PendingAction
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.SiteListFilter
import org.bralaren.android.phr.ui.util.CHLoading
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.ui.healthcard.HealthCardViewModel
import org.bralaren.android.phr.ui.healthcard.UrlOpener

class UploadHealthCardFragment() : Fragment() {
    /**
     * The Fragment-scoped model holds import and loading state. The activity-scoped phrViewModel
     * is shared with other fragments of the same activity.
     */
    private val healthCardViewModel: HealthCardViewModel by viewModels  {
        ViewModelFactories.create(this)
    }
    private val phrViewModel: PhrViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    /**
     * Set on each file click and cleared in onResume.
     */
    private var launchedFromFile = false

    private fun shareUserHealthCard() {
        val userState = phrViewModel.currentUserState.value
        val user = userState?.userWithIcon?.user
        val userCount = userState?.userCount
        // Prompts only when a user is known and more than one profile exists. A null state or a
        // userCount of 1 skips the prompt.
        if (user != null && userCount != null && userCount > 1) {
            UserSwitchPrompt.show(user, requireContext(), this, healthCardViewModel.profileProvider(), null)
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is created,
     * as the Activity Result API requires. OpenDocument returns a null URI when the picker is
     * cancelled.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        handlePickedFile(uri)
    }

    private fun handlePickedFile(uri: Uri?) {
        // A cancelled pick does nothing, and the overlay stays as it was.
        if (uri == null) return
        healthCardViewModel.viewModelScope.launch {
            // Shown at once, before reading the file, so the user sees progress during parsing.
            loadingLayer.visibility = View.VISIBLE
            healthCardViewModel.prepareImport()
            val context = requireContext()
            HealthCardImporter.importFromFile(
                context,
                { healthCardViewModel.readFile(requireContext(), uri) },
                { results ->
                    // The last result that carries a display name decides the one passed on
                    var displayName: String? = null
                    // Record ids keep the order of the results. For results A(name "x"), B(no
                    // name) and C(name "y"), the ids are [A, B, C] and displayName ends as "y".
                    val recordIds = results.map { result ->
                        val name = result.displayName()
                        if (name != null) {
                            displayName = name
                        }
                        result.healthCard().recordId()
                    }
                    // Clearing the loading state and navigating run in a new coroutine on the view
                    // model's scope, apart from the import callback itself.
                    healthCardViewModel.viewModelScope.launch {
                        healthCardViewModel.clearLoading()
                        FragmentNavigation.navigate(
                            this@UploadHealthCardFragment,
                            UploadHealthCardFragmentDirections.actionToImportResults(
                                0,
                                recordIds.toTypedArray(),
                                displayName
                            )
                        )
                    }
                },
                healthCardViewModel::vcNeedsInsertion,
                { dialog ->
                    healthCardViewModel.clearLoading()
                    // The loading state is cleared before the import's dialog is shown, so the
                    // overlay does not sit over it.
                    FragmentDialogs.show(this@UploadHealthCardFragment, dialog, true)
                }
            )
        }
    }

    /**
     * Assigned in onCreateView. handlePickedFile and the loadingState observer both use it, so
     * neither may run before the view is created.
     */
    private lateinit var loadingLayer: CHLoading

    private fun bindClickListeners(view: View) {
        view.findViewById<ConstraintLayout>(R.id.addFromFileItem).setOnClickListener { onAddFromFileClick(it) }
        view.findViewById<ConstraintLayout>(R.id.scanQrItem).setOnClickListener { onScanQrClick(it) }
        view.findViewById<ConstraintLayout>(R.id.addFromProviderItem).apply {
            // With the flag off, the provider row is removed from the layout and gets no click
            // listener.
            if (FeatureFlags.SHC_FROM_PROVIDER_ENABLED) {
                setOnClickListener { onFromProviderClick(it) }
            } else {
                visibility = View.GONE
            }
        }
        view.findViewById<ConstraintLayout>(R.id.addFromLinkItem).setOnClickListener { onAddFromLinkClick(it) }
        view.findViewById<TextView>(R.id.info_link).setOnClickListener { onInfoClick(it) }
    }

    private fun onAddFromFileClick(view: View) {
        launchedFromFile = true
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHCARD_FROM_FILE)
        // launchFilePicker is passed as the callback, so the picker opens only through
        // checkAccess.
        healthCardViewModel.viewModelScope.launch {
            phrViewModel.checkAccess(
                60L,
                this@UploadHealthCardFragment::launchFilePicker
            )
        }
    }

    private fun launchFilePicker(valid: Boolean) {
        // The picker only offers documents of the MIME types the view model lists.
        filePickerLauncher.launch(HealthCardViewModel.supportedMimeTypes())
    }

    private fun onScanQrClick(view: View) {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHCARD_SCAN_QR)
        FragmentNavigation.navigate(
            this,
            UploadHealthCardFragmentDirections.actionToScanQr()
        )
    }

    private fun onFromProviderClick(view: View) {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHCARD_FROM_POVIDER)
        FragmentNavigation.navigate(
            this,
            UploadHealthCardFragmentDirections.actionToProviderList(
                siteListFilter = SiteListFilter.SHC.toString()
            )
        )
    }

    private fun onAddFromLinkClick(view: View) {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_SHL_FROM_LINK)
        FragmentNavigation.navigate(this,
            UploadHealthCardFragmentDirections.actionToAddFromLink()
        )
    }

    private fun onInfoClick(view: View) {
        val url = requireContext().getString(R.string.add_shc_info_url)
        UrlOpener.open(this, url, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_upload_health_card, container, false)
        loadingLayer = view.findViewById(R.id.loading_layer)
        loadingLayer.message = getString(R.string.adding_health_card)
        val context = requireContext()
        // The view model is initialized before the observers below are attached.
        healthCardViewModel.initialize(context)
        // Only a pending ScanQrCode action goes to the scanner; other pending actions are ignored
        // here.
        phrViewModel.pendingAction.observe(viewLifecycleOwner) { urlEvent ->
            if (urlEvent is PendingAction.ScanQrCode) {
                val action = UploadHealthCardFragmentDirections.actionToScanQr()
                FragmentNavigation.navigate(this, action)
            }
        }
        bindClickListeners(view)
        healthCardViewModel.loadingState.observe(viewLifecycleOwner) {
            // INVISIBLE rather than GONE keeps the overlay's space in the layout.
            loadingLayer.visibility = if (it.isLoading) View.VISIBLE else View.INVISIBLE
        }
        // Runs on every view creation, so the prompt can reappear when returning to this screen.
        shareUserHealthCard()
        return view
    }

    override fun onResume() {
        super.onResume()
        launchedFromFile = false
        // The screen view is logged under the onboarding event until onboarding is complete.
        AnalyticsTracker.trackPage(this, when {
            phrViewModel.isOnboardingComplete() -> AnalyticsEvent.PAGE_ADD_HEALTH_DATA_SHC
            else -> AnalyticsEvent.PAGE_ONBOARDING_ADD_HEALTH_DATA_SHC
        })
    }

}
