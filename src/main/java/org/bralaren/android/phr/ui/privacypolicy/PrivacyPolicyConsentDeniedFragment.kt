/*
 * Offers two actions, exporting the user's data and removing the account, each showing a shared
 * progress bar while it runs. Views are bound in onCreateView, and click listeners plus an
 * export-status observer are attached afterwards in onViewCreated. Export progress flows back only
 * through the status LiveData, which drives the progress bar, an error toast or a share chooser.
 * Account removal runs in the activity-scoped view model and manages the progress bar itself.
 */
package org.bralaren.android.phr.ui.privacypolicy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.accountsummary.ExportDataViewModel
import org.bralaren.android.phr.ui.util.ViewModelFactories

class PrivacyPolicyConsentDeniedFragment : Fragment() {

    companion object

    private lateinit var progressBar: ProgressBar
    private lateinit var exportDataButton: Button
    private lateinit var removeAccountButton: Button

    /**
     * Scoped to this fragment, unlike accountViewModel below, which is shared with the host
     * activity.
     */
    private val exportDataViewModel: ExportDataViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    private val accountViewModel: PhrViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        val view = inflater.inflate(R.layout.fragment_privacy_policy_consent_denied, container, false)

        removeAccountButton = view.findViewById(R.id.mPrivacyPolicyConsentDeniedRemoveAccountButton)
        exportDataButton = view.findViewById(R.id.mPrivacyPolicyConsentDeniedExportDataButton)
        progressBar = view.findViewById(R.id.mPrivacyPolicyConsentDeniedFragmentProgressBar)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exportDataButton.setOnClickListener(this::onExportDataClick)
        removeAccountButton.setOnClickListener(this::onRemoveAccountClick)

        // Bound to viewLifecycleOwner so status updates stop reaching views that no longer exist
        // after the view is destroyed.
        exportDataViewModel.exportStatus.observe(viewLifecycleOwner, this::applyExportStatus)
    }

    private fun onExportDataClick(view: View) {
        // The click only starts the work; the UI reacts later through the status observer rather
        // than here.
        exportDataViewModel.viewModelScope.launch {
            exportDataViewModel.createSourceDataExport()
        }
    }

    private fun onRemoveAccountClick(view: View) {
        // Shows the progress bar for a short pause before removing the account
        val viewModel = accountViewModel
        progressBar.visibility = View.VISIBLE
        val removal = viewModel.viewModelScope.launch {
            // Lasts 2000 ms, so the bar is visible for at least two seconds even if removal is
            // instant.
            delay(2000)
            viewModel.removeAccount()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            removal.join()
            progressBar.visibility = View.GONE
        }
    }

    private fun applyExportStatus(status: ExportDataViewModel.ExportStatus?) {
        // A null status, or any value not listed, hits the else branch and leaves the progress bar
        // as it was.
        when(status) {
            ExportDataViewModel.ExportStatus.RUNNING -> {
                progressBar.visibility = View.VISIBLE
            }
            ExportDataViewModel.ExportStatus.ERROR -> {
                progressBar.visibility = View.GONE

                // context is null once the fragment is detached, and in that case no toast is
                // shown.
                context?.let { ctx ->
                    Toast.makeText(ctx, R.string.export_data_on_preference_fragment_export_data_error_text, Toast.LENGTH_LONG).show()
                }
            }
            ExportDataViewModel.ExportStatus.FINISHED -> {
                progressBar.visibility = View.GONE
                startShareChooser()
            }
            else -> {}
        }
    }

    private fun startShareChooser() {
        // Passing a null title to createChooser still forces the system picker, so the user
        // chooses the receiving app each time.
        val intent = exportDataViewModel.createShareIntent()
        startActivity(
            Intent.createChooser(
                intent, null
            )
        )
    }
}
