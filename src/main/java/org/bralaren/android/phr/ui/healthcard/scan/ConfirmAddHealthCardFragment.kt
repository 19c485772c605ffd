/*
 * Shows scanned health cards one at a time from a navigation-argument list of raw card strings,
 * and lets the user accept or reject each one. On view creation the fragment sets a position
 * prompt, wires listeners and asks AddHealthCardViewModel to prepare the current card. The view
 * model's model LiveData then drives rendering of either a SMART Health Card view or an SHL view.
 * Accepting saves the card and rejecting skips it. Both then navigate on with the next index and
 * the full list, or after the last card either finish the active PHR flow or return to the graph's
 * start destination.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.PhrNavigation
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.ui.healthcard.ShlCardViewFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.worker.datafetch.FetchException
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber

class ConfirmAddHealthCardFragment : Fragment() {

    /**
     * Scoped to this fragment, while phrViewModel is shared with the activity and holds the flow
     * state that outlives this screen.
     */
    private val addViewModel by viewModels<AddHealthCardViewModel> { ViewModelFactories.create(this) }
    private val phrViewModel by activityViewModels<PhrViewModel> { ViewModelFactories.create(this) }

    private lateinit var addSHCPromptTextView: TextView
    private lateinit var acceptButton: Button
    private lateinit var rejectButton: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var shcCard: CardView
    private lateinit var shlCard: CardView

    /**
     * The index from the arguments must lie inside cards, otherwise getCurrentCard throws
     * IndexOutOfBoundsException.
     */
    private fun getCardIndex(): Int {
        val args: ConfirmAddHealthCardFragmentArgs by navArgs()
        return args.index
    }

    private fun getCurrentCard(): String {
        // With an empty cards array, which updatePrompt labels as error_no_cards, this throws, and
        // onCreateView reaches it through createCredential.
        return getCardList()[getCardIndex()]
    }

    private fun getCardList(): List<String> {
        val args: ConfirmAddHealthCardFragmentArgs by navArgs()
        return args.cards.toList()
    }

    /**
     * With 3 cards and index 2, nextIndex is 3, which is not below 3, so the result is null,
     * meaning the current card is the last one. With index 0 the result is 1.
     */
    private fun getNextIndex(): Int? {
        var nextIndex = getCardIndex() + 1
        return if (nextIndex < getCardList().size) {
            nextIndex
        } else {
            null
        }
    }

    /**
     * Builds a fresh credential from the raw string on every call, so prepare and the accept
     * button each get their own instance.
     */
    private fun createCredential(): SMARTHealthCardVerifiableCredential {
        return SMARTHealthCardVerifiableCredential(getCurrentCard())
    }

    private fun getSourceLabel(): String {
        val args: ConfirmAddHealthCardFragmentArgs by navArgs()
        return args.source
    }

    // Saves the card, then moves on to the next scanned card or ends the flow.
    private fun saveCredential(credential: SMARTHealthCardVerifiableCredential) {
        // Runs on the main thread in the add view model's scope. Every navigation and dialog step
        // below therefore happens on the UI thread.
        addViewModel.viewModelScope.launch(Dispatchers.Main) {
            try {
                // A null synchronized date throws AbortedException (as the insertion worker does), which the catch below handles
                // like any other save failure.
                this@ConfirmAddHealthCardFragment.addViewModel.saveCard(
                    this@ConfirmAddHealthCardFragment.requireContext(),
                    credential,
                    SynchronizedTime.getTimeOrNull() ?: throw FetchException.AbortedException.INSTANCE,
                    this@ConfirmAddHealthCardFragment.getSourceLabel()
                )
            } catch (ex: Throwable) {
                AnalyticsTracker.track(
                    this@ConfirmAddHealthCardFragment,
                    AnalyticsEvent.EVENT_CARD_ADD_FAILURE
                )
                Timber.e(ex)
                this@ConfirmAddHealthCardFragment.showErrorDialog()
                // Returning here skips all navigation, so after a failed save the user stays on
                // this card with the error dialog.
                return@launch
            }

            this@ConfirmAddHealthCardFragment.getNextIndex()?.let {
                FragmentNavigation.navigate(
                    this@ConfirmAddHealthCardFragment,
                    ConfirmAddHealthCardFragmentDirections.actionConfirmToCardDetail(
                        it,
                        this@ConfirmAddHealthCardFragment.getCardList().toTypedArray()
                    )
                )
            } ?: run {
                // Only the accept path marks the flow complete before finishing it. rejectCard
                // finishes the flow without setting completion.
                if(this@ConfirmAddHealthCardFragment.phrViewModel.isFlowActive()) {
                    this@ConfirmAddHealthCardFragment.phrViewModel.setFlowComplete(true)
                    this@ConfirmAddHealthCardFragment.phrViewModel.finishFlow()
                } else {
                    this@ConfirmAddHealthCardFragment.navigateBack()
                }
            }
        }
    }

    private fun rejectCard() {
        this.getNextIndex()?.let {
            FragmentNavigation.navigate(
                this,
                ConfirmAddHealthCardFragmentDirections.actionConfirmToCardDetail(
                    it,
                    this.getCardList().toTypedArray()
                )
            )
        } ?: run {
            // Rejecting the last card ends an active flow without calling setFlowComplete.
            if(this.phrViewModel.isFlowActive()) {
                this.phrViewModel.finishFlow()
            } else {
                this.navigateBack()
            }
        }
    }

    private fun navigateBack() {
        this.addViewModel.viewModelScope.launch {
            // Passing false keeps the start destination on the back stack. Home is then dispatched
            // to the activity-shared view model.
            findNavController().popBackStack(findNavController().graph.startDestinationId, false)
            this@ConfirmAddHealthCardFragment.phrViewModel.dispatch(PhrNavigation.Home)
        }
    }

    private fun showErrorDialog() {
        // Returns without a dialog if the fragment is no longer attached, which can happen when
        // the save completes after the user has left.
        val context = this.context ?: return

        MessageDialog.MessageDialogBuilder(context)
                .setTitleText(context.getString(R.string.confirm_add_health_card_error_title))
                .setMessageText(context.getString(R.string.confirm_add_health_card_error_message))
                .setMessageTextAlignment(4)
                .createAndShow()
    }

    private fun setUpListeners() {
        acceptButton.setOnClickListener {
            AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHCARD_CONF_YES)
            saveCredential(createCredential())
        }

        rejectButton.setOnClickListener {
            AnalyticsTracker.track(this, AnalyticsEvent.CLICK_ADD_HEALTHCARD_CONF_CANCEL)
            rejectCard()
        }

        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed. Each
        // emission re-renders.
        this.addViewModel.model.observe(this.viewLifecycleOwner) { model ->
            renderModel(model)
        }
    }

    /**
     * The first model hides the spinner. The SHC credential takes precedence over the SHL payload,
     * and if both are null nothing is shown.
     */
    private fun renderModel(model : CardModel) {
        progressBar.visibility = View.GONE
        if(model.shcCredential != null) {
            showShcCard(model)
        } else if(model.shlPayload != null) {
            showShlCard(model)
        }
    }

    private fun showShcCard(model: CardModel) {
        // The card is made visible before the null check. If verification is missing, the function
        // returns with the card visible and no child view.
        shcCard.visibility = View.VISIBLE
        if(model.shcCredential == null || model.shcVerification == null) return
        val card = SHCCardViewFactory.createView(
            this.requireContext(),
            model.shcCredential!!,
            model.shcVerification!!,
            false
        )
        // The created view is added to shcCard, and every call appends another child.
        shcCard.addView(card)
        shcCard.visibility = View.VISIBLE
    }

    private fun showShlCard(model: CardModel) {
        // Reached only from renderModel when shlPayload is non-null, so the !! holds on that path.
        val card = ShlCardViewFactory.createView(
            this.requireContext(),
            model.shlPayload!!
        )
        shlCard.addView(card)
        shlCard.visibility = View.VISIBLE
    }

    private fun updatePrompt() {
        val cardList = this.getCardList()
        // For example, 3 cards at index 1 formats multi_card_prompt with "2" and "3".
        addSHCPromptTextView.text = when(cardList.size) {
            0 -> this.requireContext().getString(R.string.error_no_cards)
            1 -> this.requireContext().getString(R.string.single_card_prompt)
            else -> this.requireContext().getString(R.string.multi_card_prompt, (this.getCardIndex() + 1).toString(), cardList.size.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        val fragmentView = inflater.inflate(R.layout.fragment_confirm_add_health_card, container, false)

        addSHCPromptTextView = fragmentView.findViewById(R.id.prompt_label)
        progressBar = fragmentView.findViewById(R.id.loading_card_progress_bar)
        acceptButton = fragmentView.findViewById(R.id.accept_button)
        rejectButton = fragmentView.findViewById(R.id.reject_button)
        shcCard = fragmentView.findViewById(R.id.shc_card)
        shlCard = fragmentView.findViewById(R.id.shl_card)

        // The spinner stays visible until renderModel receives the first model.
        progressBar.visibility = View.VISIBLE

        updatePrompt()
        setUpListeners()
        // Starts loading the current card. The result comes back through the model observer
        // registered in setUpListeners.
        this.addViewModel.prepare(requireContext(), createCredential(), this.getSourceLabel())

        return fragmentView
    }

}
