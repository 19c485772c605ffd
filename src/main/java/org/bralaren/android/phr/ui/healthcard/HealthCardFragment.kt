/*
 * Shows one stored health card, picked by a navigation argument, and lets the user delete, share,
 * save it to a file, read more about the format, or add it to one of two wallets. onCreateView
 * finds the views, starts a load on HealthCardViewModel and then observes its state. Each emitted
 * state rebinds the card summary, the share listener and the wallet buttons, so those handlers
 * always use the latest credential. Each action asks for confirmation through showMessageDialog
 * and then hands the work to the view model, with callbacks that report failures. onResume asks
 * for a refresh, and onPause closes any open share sheet.
 */
package org.bralaren.android.phr.ui.healthcard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber
import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.widget.DialogView
import org.bralaren.android.phr.widget.MessageDialog

class HealthCardFragment : Fragment() {

    /**
     * Fragment-scoped view model that holds the card state and does the loading, deleting,
     * sharing, saving and wallet work; factory() supplies its dependencies.
     */
    private val viewModel by viewModels<HealthCardViewModel> { ViewModelFactories.create(this) }

    /**
     * Activity-scoped, so it outlives this fragment; it receives the wallet response handler and
     * is passed to openUrl.
     */
    private val phrViewModel by activityViewModels<PhrViewModel> { ViewModelFactories.create(this) }

    /**
     * Recomputed on every access from the navigation arguments rather than cached, so it always
     * reflects the arguments the fragment was opened with.
     */
    private val identifier: Identifier<EncryptedVerifiableCredential>
        get() {
            // navArgs reads the fragment's arguments bundle, so this getter only works once the
            // fragment has been given those arguments.
            val args by navArgs<HealthCardFragmentArgs>()
            return Identifier.parse(args.identifierValue)
        }

    private lateinit var healthCardComponent: HealthCardComponent
    private var layoutManager: RecyclerView.LayoutManager? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var deleteButton: Button
    private lateinit var shareButton: Button
    private lateinit var learnMoreButton: TextView
    private var imageView: ImageView? = null

    /**
     * Holds the share sheet only while one is shown, so onPause can dismiss it; it stays null
     * until the share button is tapped.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED. Registering later, for example inside a click handler,
     * would throw. The location the user picks is passed straight to saveToFile.
     */
    private val saveLauncher = registerForActivityResult(
        CreateSmartHealthCardDocument()
    ) { uri -> viewModel.saveToFile(requireContext(), uri) }

    /**
     * Used when the samsung_pay view is tapped and its wallet action is Available. Confirming runs
     * that action's own callback, and the dialog can only be left through one of its two buttons.
     */
    private fun showWalletError(walletAction: WalletAction.Available) {
        FragmentDialogs.show(this,
            DialogView.DialogViewBuilder(requireContext())
                .setTitleResId(R.string.wallet_uninitialized_title)
                .setMessageResId(R.string.wallet_uninitialized_message)
                .setPositiveButton(R.string.wallet_uninitialized_action_label) {
                    walletAction.action()
                }
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .create(),
            true
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every view reference below comes from this inflated layout, so the lateinit fields are
        // only safe to use after this point.
        val view = inflater.inflate(R.layout.fragment_health_card, container, false)

        healthCardComponent = view.findViewById(R.id.healthCard)
        layoutManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progressBar)

        // The delete listener only tracks the tap and asks for confirmation; the actual deletion
        // happens in showDeleteDialog.
        deleteButton = view.findViewById<Button>(R.id.delete).apply {
            setOnClickListener {
                AnalyticsTracker.track(this@HealthCardFragment, AnalyticsEvent.CLICK_WALLET_ITEM_DELETE)
                showDeleteDialog()
            }
        }

        shareButton = view.findViewById(R.id.share)
        learnMoreButton = view.findViewById(R.id.learnMore)
        imageView = view.findViewById(R.id.logoImageView)
        learnMoreButton = view.findViewById<TextView>(R.id.learnMore).apply {
            setOnClickListener {
                AnalyticsTracker.track(this@HealthCardFragment, AnalyticsEvent.CLICK_WALLET_ITEM_LEARN_MORE_LINK)
                openLearnMore()
            }
        }

        // The spinner is shown before the first state arrives, and the observer then drives its
        // visibility from state.isLoading.
        showProgress()
        // Initially fetch the health card detail
        viewModel.load(requireContext(), identifier)

        // Bound to viewLifecycleOwner so the observer stops when the view is destroyed, even
        // though the fragment itself may survive. Every emission rebinds the listeners, replacing
        // the earlier ones.
        viewModel.state().observe(viewLifecycleOwner) { state ->
            progressBar.visibility = if (state.isLoading) VISIBLE else GONE

            // With no summary yet, the card component keeps whatever it showed before. The lambda
            // only records a QR code tap.
            state.summary?.let { summary ->
                healthCardComponent.bindDetail(summary) {
                    AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_SHOW_QRCODE)
                }
            }

            // The share and wallet controls are wired only once a credential exists. Until then,
            // the share button keeps whatever listener it had, if any.
            state.credential?.let { credential ->
                shareButton.setOnClickListener {
                    AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_SHARE)
                    // inflater and container are captured from onCreateView, so the sheet is
                    // inflated with the same inflater even when tapped much later.
                    showShareSheet(inflater, container, credential)
                }

                val issuerSummary = state.summary?.issuerSummary
                // Both wallet views need the issuer summary to build a pass, so they are hidden
                // together when it is missing.
                if (issuerSummary == null) {
                    view.findViewById<View>(R.id.samsung_pay).visibility = GONE
                    view.findViewById<View>(R.id.google_pay).visibility = GONE
                } else {
                    bindWalletActions(
                        view,
                        credential,
                        issuerSummary,
                        state.canAddToSamsungPay,
                        state.samsungPayWalletAction,
                        state.canAddToGooglePay,
                        viewModel.vaccineRepository()
                    )
                }
            }
        }

        return view
    }

    /**
     * The share sheet is dismissed and its reference cleared so no dialog window outlives the
     * paused screen. dismissAll() then runs for the fragment.
     */
    override fun onPause() {
        super.onPause()
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
        FragmentDialogs.pause(this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning from another screen or app records a page view again.
        AnalyticsTracker.trackPage(this, AnalyticsEvent.PAGE_SHC)

        // Triggers a refresh of the health card detail
        viewModel.refresh()

        FragmentDialogs.resume(this)
    }


    private fun showProgress() {
        progressBar.visibility = VISIBLE
    }

    /**
     * The positive action runs in viewModelScope, so the deletion can finish even if the dialog
     * closes first. Popping the back stack waits for delete() to return, which means the screen
     * only closes after the card is removed.
     */
    private fun showDeleteDialog() {
        FragmentDialogs.show(this,
            DialogView.DialogViewBuilder(requireContext())
                .setTitleResId(R.string.delete_health_card_title)
                .setMessageResId(R.string.delete_health_card_message)
                .setPositiveButton(R.string.delete_health_card_confirm) {
                    AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_DELETE_CONFIRM)
                    viewModel.viewModelScope.launch {
                        viewModel.delete()
                        if (isAdded) findNavController().popBackStack()
                    }
                }
                .setCancelable(false)
                .setNegativeButton(R.string.cancel) {
                    AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_DELETE_CANCEL)
                }
                .create(),
            false
        )
    }

    /**
     * The URL comes from a string resource, so changing the link needs no code change.
     */
    private fun openLearnMore() {
        val url = requireContext().getString(R.string.smart_file_specs_learn_more_url)
        UrlOpener.open(this, url, true)
    }

    private fun showShareSheet(
        inflater: LayoutInflater,
        container: ViewGroup?,
        verifiableCredential: SMARTHealthCardVerifiableCredential
    ) {
        // The sheet is built again on each share tap. Each option dismisses it after starting its
        // own action.
        val sheetDialog =
            BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme)
        val shareSheetView = inflater.inflate(R.layout.health_card_share_sheet, container, false)

        shareSheetView.findViewById<TextView>(R.id.share_file).setOnClickListener {
            AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_SHARE_VIA_ATTACHMENT)

            // Wrapping the intent in a chooser with a null title forces the system picker to
            // appear even if the user has a default app.
            val intent = viewModel.shareIntent(verifiableCredential)
            startActivity(Intent.createChooser(intent, null))
            sheetDialog.dismiss()
        }
        shareSheetView.findViewById<TextView>(R.id.share_app).setOnClickListener {
            AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_SHARE_VIA_APP)

            val intent = viewModel.appShareIntent(verifiableCredential)
            startActivity(intent)
            sheetDialog.dismiss()
        }
        shareSheetView.findViewById<TextView>(R.id.save_file).setOnClickListener {
            AnalyticsTracker.track(this, AnalyticsEvent.CLICK_WALLET_ITEM_SAVE_AS_FILE)

            // The string is the suggested file name. CreateSmartHealthCardDocument adds the MIME
            // type, and the chosen location is handled by saveLauncher's callback.
            saveLauncher.launch("mycard.smart-health-card")
            sheetDialog.dismiss()
        }

        sheetDialog.setContentView(shareSheetView)
        // The reference is stored before show() so that a pause right after showing can still
        // dismiss it.
        bottomSheetDialog = sheetDialog
        sheetDialog.show()
    }

    /**
     * Only used for the samsung_pay path, after showSamsungPayConfirm is accepted. The callback
     * acts only on Failure: it logs the cause and shows an error dialog. Any other result changes
     * nothing on screen.
     */
    private fun addToWallet(
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ) {
        val activity = requireActivity()
        viewModel.addToWallet(
            activity,
            identifier,
            credential,
            issuerSummary,
            vaccineRepository
        ) { addToWalletResult ->
            if (addToWalletResult is AddToWalletResult.Failure) {
                Timber.e(
                    addToWalletResult.cause,
                    "An exception occurred adding the SHC to SPAy"
                )
                FragmentDialogs.show(this,
                    MessageDialog.MessageDialogBuilder(requireContext())
                        .setTitleResId(R.string.wallet_save_error_title)
                        .setMessageResId(R.string.wallet_save_error_message)
                        .setMessageTextAlignment(4)
                        .create(),
                    true
                )
            }
        }
    }

    private fun bindWalletActions(
        view: View,
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        canAddToSamsungPay: Boolean,
        samsungPayWalletAction: WalletAction?,
        canAddToGooglePay: Boolean,
        vaccineRepository: VaccineRepository
    ) {
        // The view is hidden only when adding is not possible and there is no wallet action to
        // offer. For example, canAddToSamsungPay=false with an Available action still shows it,
        // and a tap opens showWalletError. canAddToSamsungPay=true with a null action also shows
        // it, and a tap opens showSamsungPayConfirm.
        val samsungPayNeedsAction =
            !(canAddToSamsungPay == false && samsungPayWalletAction == null)
        val samsung_pay = view.findViewById<View>(R.id.samsung_pay)
        if (samsungPayNeedsAction) {
            samsung_pay.apply {
                visibility = VISIBLE
                setOnClickListener {
                    AnalyticsTracker.track(this@HealthCardFragment, AnalyticsEvent.CLICK_WALLET_ITEM_SAVE_AS_SAMSUNG)
                    // A non-null wallet action takes precedence over adding the card. The
                    // confirm-and-add path runs only when samsungPayWalletAction is null, through
                    // the else branch.
                    when (samsungPayWalletAction) {
                        is WalletAction.Available -> {
                            showWalletError(samsungPayWalletAction)
                        }
                        is WalletAction.Unavailable -> {
                            showGoogleWalletUnavailable(samsungPayWalletAction)
                        }
                        else -> showSamsungPayConfirm(credential, issuerSummary, vaccineRepository)
                    }
                }
            }
        } else {
            samsung_pay.visibility = GONE
        }

        val google_pay = view.findViewById<View>(R.id.google_pay)

        // Unlike the samsung_pay view, this one depends only on the flag; there is no wallet
        // action to fall back on.
        if (canAddToGooglePay) {
            google_pay.apply {
                visibility = VISIBLE
                setOnClickListener {
                    AnalyticsTracker.track(this@HealthCardFragment, AnalyticsEvent.CLICK_WALLET_ITEM_SAVE_AS_GOOGLE)
                    showGoogleWalletConfirm(credential, issuerSummary, vaccineRepository)
                }
            }
        } else {
            google_pay.visibility = GONE
        }
    }

    /**
     * Confirming calls addToGoogleWallet with the current activity. The result arrives in the
     * callback and is handled in three ways: Failure logs and shows the save error dialog,
     * RequestIssued passes on its response handler, and any other result is only logged.
     */
    private fun showGoogleWalletConfirm(
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ) {
        FragmentDialogs.show(this,

            DialogView.DialogViewBuilder(requireContext())
                .setTitleResId(R.string.add_to_wallet_googlepay_message_title)
                .setMessageResId(R.string.add_to_wallet_googlepay_message_message)
                .setPositiveButton(R.string.add_to_wallet_message_positive) {
                    val activity = requireActivity()
                    viewModel.addToGoogleWallet(
                        activity,
                        identifier,
                        credential,
                        issuerSummary,
                        vaccineRepository
                    ) { addToWalletResult ->
                        when (addToWalletResult) {
                            is AddToWalletResult.Failure -> {
                                Timber.e(
                                    addToWalletResult.cause,
                                    "An exception occurred adding the SHC to Google Wallet"
                                )
                                FragmentDialogs.show(this,
                                    MessageDialog.MessageDialogBuilder(requireContext())
                                        .setTitleResId(R.string.wallet_save_error_title)
                                        .setMessageResId(R.string.wallet_save_error_message)
                                        .setMessageTextAlignment(4)
                                        .create(),
                                    true
                                )
                            }
                            is AddToWalletResult.RequestIssued -> {
                                // The handler goes to the activity-scoped PhrViewModel because the
                                // wallet reply comes back to the activity later, after this
                                // fragment may have been paused or destroyed.
                                phrViewModel.handleWalletResponse(addToWalletResult.responseHandler)
                            }
                            /* Google Wallet should never return success here; the response
                             * arrives through onActivityResult */
                            else -> {
                                Timber.d(
                                    "THIS IS A FAILURE... Google Wallet should never respond with " +
                                            "Success here. The response is received as part of " +
                                            "onActivityResult"
                                )
                            }
                        }
                    }
                }
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .create(),
            true
        )
    }


    /**
     * A thin confirmation step; the real work, including error reporting, is in addToWallet.
     */
    private fun showSamsungPayConfirm(
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ) {
        FragmentDialogs.show(this,
            DialogView.DialogViewBuilder(requireContext())
                .setTitleResId(R.string.add_to_wallet_samsungpay_message_title)
                .setMessageResId(R.string.add_to_wallet_samsungpay_message_message)
                .setPositiveButton(R.string.add_to_wallet_message_positive) {
                    addToWallet(credential, issuerSummary, vaccineRepository)
                }
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .create(),
            true
        )
    }

    /**
     * Reached when the samsung_pay view's wallet action is Unavailable. Confirming runs that
     * action's callback, and cancelling does nothing.
     */
    private fun showGoogleWalletUnavailable(walletAction: WalletAction.Unavailable) {
        FragmentDialogs.show(this,
            DialogView.DialogViewBuilder(requireContext())
                .setTitleResId(R.string.wallet_not_supported_title)
                .setMessageResId(R.string.wallet_not_supported_message)
                .setPositiveButton(R.string.wallet_not_supported_action_label) {
                    walletAction.action()
                }
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .create(),
            true
        )
    }

    /**
     * Extends the platform create-document contract so that the save dialog tags the new file with
     * the health card MIME type. The input string stays the suggested file name, which
     * super.createIntent puts in the intent.
     */
    private class CreateSmartHealthCardDocument : ActivityResultContracts.CreateDocument() {
        override fun createIntent(context: Context, input: String): Intent {
            return super.createIntent(context, input).apply {
                type = "application/smart-health-card"
            }
        }
    }

    companion object

}
