/*
 * Lets the user paste a link as text and open it as a VIEW intent. On Next, the text must be
 * non-blank and parse as a Uri. The activity-scoped PhrViewModel then decides whether it can
 * handle the intent. If it can, the fragment pops back to the graph's start destination, submits a
 * default action and loads the payload the view model holds. The text watcher clears the field
 * error once the input is non-blank.
 */
package org.bralaren.android.phr.ui.healthcard.healthlink

import org.bralaren.android.phr.model.SubmitActions
import org.bralaren.android.phr.analytics.AnalyticsEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.util.ViewModelFactories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import timber.log.Timber

class PasteSHLFragment : Fragment() {

    private val viewModel : PhrViewModel by activityViewModels { ViewModelFactories.create(this) }
    private lateinit var progressBar: ProgressBar
    private lateinit var nextButton: Button
    private lateinit var editText: EditText
    private lateinit var learnMore: TextView

    private fun onLearnMoreClick(view: View) {
        AnalyticsTracker.track(this, AnalyticsEvent.CLICK_PASTE_SHL_LEARN_MORE_LINK)
        val message = requireContext().getString(R.string.paste_shl_learn_more_content_info)
        FragmentDialogs.show(this, MessageDialog.MessageDialogBuilder(requireContext()).setMessageText(message).create(), true)
    }

    private fun onNextClick(view: View) {
        // Blank or whitespace-only input sets an inline error and stops. The watcher clears that
        // error on the next non-blank edit.
        if (editText.text.isNullOrBlank()) {
            editText.error = requireContext().getString(R.string.paste_shl_field_blank_err)
            return
        }

        val intent = Intent().also {
            it.action = Intent.ACTION_VIEW
            // A parse failure logs, shows a dialog and returns from onNextClick itself, because
            // also takes an inline lambda.
            it.data = try {
                Uri.parse(editText.text.toString())
            }
            catch (ex: Exception) {
                Timber.e(ex, "exception")
                showError()
                return
            }
        }

        if (viewModel.canHandleIntent(requireContext(), intent).not()) {
            return
        }

        // The payload is read before navigating or submitting, so the one loaded later is the one
        // present right after canHandleIntent.
        val shl = viewModel.currentPayload()

        // The work runs in viewModelScope, not the fragment's scope, because the pop below removes
        // this fragment and would end its own scope.
        viewModel.viewModelScope.launch {
            val graph = findNavController().graph.startDestinationId
            // With inclusive false, the start destination stays and every entry above it,
            // including this screen, is removed.
            findNavController().popBackStack(graph, false)
            viewModel.submit(SubmitActions.Action.Default)
            // This coroutine is launched only after submit returns, so loadPayload runs on the
            // main dispatcher after the default action.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.loadPayload(shl)
            }
        }
    }

    private fun showError() {
        // A detached fragment has no context, so no dialog is shown.
        val ctx = this.context ?: return
        val builder = MessageDialog.MessageDialogBuilder(ctx)
        builder
            .setTitleText(ctx.getString(R.string.paste_shl_invalid_input_error_title))
            .setMessageText(ctx.getString(R.string.paste_shl_bad_input_error))
            .setMessageTextAlignment(4)
            .createAndShow()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_paste_shl, container, false
        )
        progressBar = view.findViewById(R.id.progress_bar)
        progressBar.visibility = View.GONE
        nextButton = view.findViewById(R.id.next_button)
        editText = view.findViewById(R.id.shl_edit_text)
        learnMore = view.findViewById(R.id.learn_more)

        learnMore.setOnClickListener ( ::onLearnMoreClick )

        editText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrBlank().not()) {
                    editText.error = null
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        nextButton.setOnClickListener ( ::onNextClick )



        return view
    }
}
