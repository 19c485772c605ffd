/*
 * Shows one stored SHL card, found by the identifier in the navigation arguments, and offers
 * delete, share, open-in-viewer and save-to-wallet actions for it. onCreateView binds the views
 * and then starts observing the fragment-scoped SHL view model. Its uiState drives the loading
 * overlay, card binding and toolbar title, and the Loaded state starts a wallet-availability
 * observer that toggles the wallet buttons. Each user action first logs an analytics event chosen
 * by shlViewModel.type: IPS or PAYER with the provider name, or an UNKNOWN event when the type is
 * null. Share and view only happen inside the block passed to the activity-scoped
 * PhrViewModel.confirmAccess.
 */
package org.bralaren.android.phr.ui.shl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.google.android.material.snackbar.Snackbar

import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.WalletStatus
import org.bralaren.android.phr.ui.util.CHLoading
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.analytics.AnalyticsEvent

import org.bralaren.android.phr.widget.DialogView
import org.bralaren.android.phr.widget.MessageDialog

import timber.log.Timber

/**
 * The class can only be used on API level O or later. All view fields are set in bindViews, and
 * every handler reads the type, provider name and URL from shlViewModel rather than from the bound
 * summary.
 */
@RequiresApi(android.os.Build.VERSION_CODES.O)
class SHLCardDetailFragment : Fragment() {

    /**
     * Scoped to this fragment, so each detail screen gets its own SHL view model, built by the
     * shared factory.
     */
    private val shlViewModel: SHLInterappCardViewModel by viewModels(factoryProducer = {
        ViewModelFactories.create(this)
    })

    /**
     * Scoped to the hosting activity, so access confirmation and wallet responses go through the
     * same instance that other screens of that activity use.
     */
    private val phrViewModel: PhrViewModel  by activityViewModels(factoryProducer = {
        ViewModelFactories.create(this)
    })

    /**
     * Recomputed on every read: the nav args are fetched and the string is parsed by
     * Identifier.parse each time.
     */
    private val identifier: Identifier<EncryptedSHL>
        get() {
            val args: SHLCardDetailFragmentArgs by navArgs()
            return args.run {
                Identifier.parse(identifier)
            }
        }

    /**
     * These lateinit views are assigned only in bindViews. Reading one before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingLayer: CHLoading
    private lateinit var shlCardLayout: LinearLayout
    private lateinit var shlCardComponent: SHLCardComponent
    private lateinit var deleteButton: Button
    private lateinit var shareButton: Button
    private lateinit var saveToGooglePayView: View
    private lateinit var saveToSamsungWalletView: View

    /**
     * Looks up every view and wires its click handler. Both wallet buttons start GONE and become
     * visible only when updateWalletButtons sees Enabled for that wallet.
     */
    private fun bindViews(view: View) {
        loadingLayer = view.findViewById(R.id.part_loader_shl_card)
        loadingLayer.message = getString(R.string.getting_shl_data)
        shlCardLayout = view.findViewById(R.id.part_shl_card_layout)
        shlCardComponent = view.findViewById(R.id.part_shl_card)
        deleteButton = view.findViewById(R.id.btn_delete_shl)
        saveToGooglePayView = view.findViewById(R.id.button_save_to_google)
        saveToGooglePayView.let {
            it.visibility = View.GONE
            it.setOnClickListener {
                showSaveToGoogleDialog()
            }
        }
        saveToSamsungWalletView = view.findViewById(R.id.button_save_to_samsung)
        saveToSamsungWalletView.let {
            it.visibility = View.GONE
            it.setOnClickListener {
                showSaveToSamsungDialog()
            }
        }

        deleteButton.setOnClickListener {
            showDeleteDialog()
        }
        shareButton = view.findViewById(R.id.btn_share_shl)
        shareButton.setOnClickListener {
            shareShl()
        }
    }

    /**
     * Starts loading the card for the current identifier, then follows uiState for as long as the
     * view exists. Observing with viewLifecycleOwner stops updates once the view is destroyed, so
     * the lateinit views are never touched after that.
     */
    private fun observeViewModel() {
        shlViewModel.load(requireContext(), identifier, viewLifecycleOwner)

        shlViewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            when(uiState) {
                is SHLUiState.Loading,
                is SHLUiState.Initial -> {
                    loadingLayer.isVisible = true
                }
                is SHLUiState.Loaded -> {
                    // Tells the view model which summary is current before the card is bound and
                    // the action handlers can run.
                    shlViewModel.selectSummary(uiState.summary.id)
                    loadingLayer.isVisible = false
                    setTitleForType(uiState.summary)
                    // The card component calls onViewSHLClicked when its action is requested.
                    shlCardComponent.bindSummary(uiState.summary, onViewSHLClicked = ::onViewSHLClicked)
                    shlCardLayout.isVisible = true
                    loadingLayer.isVisible = false
                    // A revoked card keeps its title visible but loses the share button. Its
                    // wallet buttons are hidden separately by updateWalletButtons.
                    if (uiState.summary.isRevoked) {
                        shlCardComponent.showTitle()
                        shareButton.visibility = View.GONE
                    }
                    // Wallet availability is observed only once a summary exists, because button
                    // visibility depends on summary.isRevoked.
                    observeWalletsAvailability(uiState.summary)
                }
                is SHLUiState.ShowQrCode -> {
                    shlCardComponent.bindQrCodeSet(uiState.qrCodeSet, onShowQRCodeClick = {
                        val event = when (uiState.summary.type) {
                            SHLType.IPS -> AnalyticsEvent.IPS_SHL_SHOW_QRCODE
                            SHLType.PAYER -> AnalyticsEvent.PAYER_SHL_SHOW_QRCODE
                        }
                        AnalyticsTracker.track(this, event)
                    })
                }
                else -> Unit
            }
        }

    }

    /**
     * Logs the delete tap, then shows a confirmation that cannot be dismissed by tapping outside
     * it. Confirm and cancel each log their own event with the same IPS, PAYER or UNKNOWN split.
     */
    private fun showDeleteDialog() {
        shlViewModel.type?.let {
            when(it) {
                SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_DELETE)
                SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                    this,
                    AnalyticsEvent.PAYER_SHL_DELETE,
                    Pair("provider_name", shlViewModel.providerName)
                )
            }
        } ?: kotlin.run {
            AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_DELETE)
        }
        val dialog = DialogView.DialogViewBuilder(requireContext())
            .setTitleResId(R.string.sure_you_want_to_delete)
            .setMessageResId(R.string.once_deleted_you_can_only_share_through_new_qr_if_you_want_to_re_add)
            .setPositiveButton(R.string.delete) {
                shlViewModel.type?.let {
                    when(it) {
                        SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_DELETE_CONFIRM)
                        SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                            this,
                            AnalyticsEvent.PAYER_SHL_DELETE_CONFIRM,
                            Pair("provider_name", shlViewModel.providerName)
                        )
                    }
                } ?: kotlin.run {
                    AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_DELETE_CONFIRM)
                }
                // Removal runs in a coroutine on the main dispatcher so the loading overlay can be
                // switched to the deleting message first.
                CoroutineScope(Dispatchers.Main).launch {
                    loadingLayer.message = getString(R.string.deleting)
                    loadingLayer.isVisible = true

                    // The parent's view is captured before navigating back, so the snackbar has a
                    // view to attach to after this fragment has left the back stack.
                    val view = parentFragment?.view
                    shlViewModel.removeShl()
                    // Returns to the previous screen only after removeShl has returned inside this
                    // coroutine.
                    findNavController().popBackStack()

                    // The snackbar is launched as a child coroutine, so it is shown after the back
                    // navigation, when this fragment has no context: the parent's view gives it.
                    // If there was no parent view, no snackbar appears.
                    launch(Dispatchers.Main) {
                        view?.let {
                            Snackbar.make(view, view.context.getString(R.string.deleted), Snackbar.LENGTH_LONG).show()
                        }
                    }

                }
            }.setCancelable(false)
            .setNegativeButton(R.string.cancel) {
                shlViewModel.type?.let {
                    when(it) {
                        SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_DELETE_CANCEL)
                        SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                            this,
                            AnalyticsEvent.PAYER_SHL_DELETE_CANCEL,
                            Pair("provider_name", shlViewModel.providerName)
                        )
                    }
                } ?: kotlin.run {
                    AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_DELETE_CANCEL)
                }
            }.create()

        dialog.show()
    }

    /**
     * Logs the share tap, then builds the share intent from shlUrl. The system chooser opens from
     * the confirmAccess block with no title.
     */
    private fun shareShl() {
        shlViewModel.type?.let {
            when(it) {
                SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_ITEM_SHARE)
                SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                    this,
                    AnalyticsEvent.PAYER_SHL_ITEM_SHARE,
                    Pair("provider_name", shlViewModel.providerName)
                )
            }
        } ?: kotlin.run {
            AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_ITEM_SHARE)
        }
        // 120L is passed through to confirmAccess unchanged, and sharing happens only if that call
        // runs the block.
        phrViewModel.confirmAccess(120L) {
            val shareIntent = shlViewModel.buildShareIntent(shlViewModel.shlUrl)
            val chooseIntent = Intent.createChooser(shareIntent, null)
            this.startActivity(chooseIntent)
        }
    }

    /**
     * Triggered from the card component. It opens shlUrl with ACTION_VIEW in whichever app handles
     * it.
     */
    private fun onViewSHLClicked() {
        shlViewModel.type?.let {
            when(it) {
                SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_ITEM_VIEW)
                SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                    this,
                    AnalyticsEvent.PAYER_SHL_ITEM_VIEW,
                    Pair("provider_name", shlViewModel.providerName)
                )
            }
        } ?: kotlin.run {
            AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_ITEM_VIEW)
        }
        val openInViewerIntent = Intent(Intent.ACTION_VIEW, Uri.parse(shlViewModel.shlUrl))
        // If no installed app resolves the URL, nothing further happens: no access prompt, no
        // activity and no error message. Only the analytics event has been logged.
        if (openInViewerIntent.resolveActivity(requireContext().packageManager) != null) {
            phrViewModel.confirmAccess(120L) {
                startActivity(openInViewerIntent)
            }
        }
    }

    /**
     * Asks the view model to add the card to Google Wallet and branches on the result given to the
     * callback.
     */
    private fun saveToGoogleWallet() {
        val activity = requireActivity()
        shlViewModel.addToGoogleWallet(activity) { response ->
            when (response) {
                is AddToWalletResult.RequestIssued -> {
                    // An issued request is handed to the activity-scoped view model together with
                    // its response handler.
                    phrViewModel.handleWalletResponse(response.responseHandler)
                }
                is AddToWalletResult.Failure -> {
                    // On failure the cause is logged, an error dialog is built, and a failure
                    // event with the provider name is sent before the dialog is shown.
                    Timber.e(response.cause, "An exception occurred adding the SHL to Google Wallet")
                    val errorDialog = MessageDialog.MessageDialogBuilder(requireContext())
                        .setTitleResId(R.string.oops_that_s_embarrassing)
                        .setMessageResId(R.string.please_try_again)
                        .setMessageTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                        .create()
                    AnalyticsTracker.trackWithParams(
                        this,
                        AnalyticsEvent.IPS_SAVE_SHL_TO_GOOGLE_FAILURE,
                        Pair("provider_name", shlViewModel.providerName)
                    )
                    errorDialog.show()
                }
                else -> Timber.d("THIS IS A FAILURE... Google Wallet should never respond with Success here.\n                                 The response is received as part of onActivityResult")
            }
        }
    }

    /**
     * Samsung Wallet counterpart of saveToGoogleWallet. Only a Failure result is handled; every
     * other result is ignored by this callback.
     */
    private fun saveToSamsungWallet() {
        val activity = requireActivity()
        shlViewModel.addToSamsungWallet(activity) { response ->
            if (response is AddToWalletResult.Failure) {
                Timber.e(response.cause, "An exception occurred adding the SHL to SPay")
                val errorDialog = MessageDialog.MessageDialogBuilder(requireContext())
                    .setTitleResId(R.string.oops_that_s_embarrassing)
                    .setMessageResId(R.string.please_try_again)
                    .setMessageTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                    .create()
                AnalyticsTracker.trackWithParams(
                    this,
                    AnalyticsEvent.IPS_SAVE_SHL_TO_SAMSUNG_FAILURE,
                    Pair("provider_name", shlViewModel.providerName)
                )
                errorDialog.show()
            }
        }
    }

    /**
     * Unlike the Samsung flow, analytics is logged only when the user confirms the permission
     * prompt. Cancel simply closes the dialog.
     */
    private fun showSaveToGoogleDialog() {
        val alert = DialogView.DialogViewBuilder(requireContext())
            .setTitleResId(R.string.holder_wallet_permission_title)
            .setMessageResId(R.string.holder_wallet_permission_message)
            .setPositiveButton(R.string.holder_wallet_permission_ok) {
                shlViewModel.type?.let {
                    when(it) {
                        SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_SAVE_AS_GOOGLE)
                        SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                            this,
                            AnalyticsEvent.PAYER_SHL_SAVE_AS_GOOGLE,
                            Pair("provider_name", shlViewModel.providerName)
                        )
                    }
                } ?: kotlin.run {
                    AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_SAVE_AS_GOOGLE)
                }
                saveToGoogleWallet()
            }
            .setCancelable(false)
            .setNegativeButton(R.string.cancel, null)
            .create()
        alert.show()
    }

    /**
     * Logs the Samsung tap immediately, then picks one of three dialogs based on
     * shlViewModel.getDialogAction().
     */
    private fun showSaveToSamsungDialog() {
        shlViewModel.type?.let {
            when(it) {
                SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_SAVE_AS_SAMSUNG)
                SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                    this,
                    AnalyticsEvent.PAYER_SHL_SAVE_AS_SAMSUNG,
                    Pair("provider_name", shlViewModel.providerName)
                )
            }
        } ?: kotlin.run {
            AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_SAVE_AS_SAMSUNG)
        }
        val dialogAction = shlViewModel.getDialogAction()
        val alert = dialogAction?.let {
            // Primary shows the update-wallet prompt and Secondary shows the dismissed prompt with
            // a settings button. Both run the action's own callback, and the when has no else
            // branch.
            when(dialogAction) {
                is DialogAction.Primary -> {
                    DialogView.DialogViewBuilder(requireContext())
                        .setTitleResId(R.string.samsung_wallet_update_wallet_confirm_popup_title)
                        .setMessageResId(R.string.samsung_wallet_update_wallet_confirm_popup_body)
                        .setPositiveButton(R.string.samsung_wallet_update_wallet_confirm_popup_ok) {
                            dialogAction.action()
                        }
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                }
                is DialogAction.Secondary -> {
                    DialogView.DialogViewBuilder(requireContext())
                        .setTitleResId(R.string.samsung_wallet_update_wallet_dismissed_popup_title)
                        .setMessageResId(R.string.samsung_wallet_update_wallet_dismissed_popup_body)
                        .setPositiveButton(R.string.samsung_wallet_update_wallet_dismissed_popup_settings) {
                            dialogAction.action()
                        }
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                }
            }
        } ?: run {
            DialogView.DialogViewBuilder(requireContext())
                .setTitleResId(R.string.samsung_wallet_holder_wallet_permission_title)
                .setMessageResId(R.string.samsung_wallet_holder_wallet_permission_message)
                .setPositiveButton(R.string.holder_wallet_permission_ok) {
                    shlViewModel.type?.let {
                        when(it) {
                            SHLType.IPS -> AnalyticsTracker.track(this, AnalyticsEvent.IPS_SHL_SAVE_AS_SAMSUNG_CONFIRMED)
                            SHLType.PAYER -> AnalyticsTracker.trackWithParams(
                                this,
                                AnalyticsEvent.PAYER_SHL_SAVE_AS_SAMSUNG_CONFIRMED,
                                Pair("provider_name", shlViewModel.providerName)
                            )
                        }
                    } ?: kotlin.run {
                        AnalyticsTracker.track(this, AnalyticsEvent.UNKNOWN_SHL_SAVE_AS_SAMSUNG_CONFIRMED)
                    }
                    saveToSamsungWallet()
                }
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .create()
        }
        alert.show()
    }

    /**
     * Sets the toolbar title from the summary type. If there is no action bar, the title is left
     * unchanged.
     */
    private fun setTitleForType(summary: SHLCardSummary) {
        val title = when(summary.type) {
            SHLType.IPS -> { getString(R.string.ips) }
            SHLType.PAYER -> { getString(R.string.payers) }
        }
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    /**
     * Shows each wallet button only for a wallet whose status is Enabled on a card that is not
     * revoked. For example, google Enabled with samsung Disabled shows only the Google
     * button.
     */
    private fun updateWalletButtons(walletsAvailability: WalletsAvailability, summary: SHLCardSummary) {
        val isRevoked = summary.isRevoked
        val googleWalletStatus = walletsAvailability.google
        val samsungWalletStatus = walletsAvailability.samsung
        // This check comes before the revoked check. If either wallet is still unknown (null), both
        // buttons keep their current visibility, which is GONE until a later emission arrives.
        if (googleWalletStatus == null || samsungWalletStatus == null) return // don't do anything if still initializing
        // Once both statuses are known, a revoked card hides both buttons whatever the statuses
        // are.
        if (isRevoked) {
            saveToSamsungWalletView.setVisibility(View.GONE)
            saveToGooglePayView.setVisibility(View.GONE)
            return
        }
        if (googleWalletStatus == WalletStatus.Enabled) {
            saveToGooglePayView.setVisibility(View.VISIBLE)
        } else {
            saveToGooglePayView.setVisibility(View.GONE)
        }
        if (samsungWalletStatus == WalletStatus.Enabled) {
            saveToSamsungWalletView.setVisibility(View.VISIBLE)
        } else {
            saveToSamsungWalletView.setVisibility(View.GONE)
        }
    }

    /**
     * The observer captures this summary, so every later availability change is judged against the
     * revoked flag it had when loaded.
     */
    private fun observeWalletsAvailability(summary: SHLCardSummary) {
        shlViewModel.walletsAvailability.observe(viewLifecycleOwner) { walletsAvailability ->
            updateWalletButtons(walletsAvailability, summary)
        }
    }

    /**
     * Inflates the layout, then binds views before observing. The uiState observer writes to the
     * lateinit views, so that order must stay.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shl_card_detail, container, false)
        bindViews(view)
        observeViewModel()
        return view
    }

    /**
     * The page event fires on every resume, including returns from the share chooser or the
     * external viewer.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackPage(this, AnalyticsEvent.PAGE_SHL)
    }

}
