/*
 * Lets a user pick a document matching the view model's MIME types, hands it to the view model for
 * import, and reports the outcome. The open button launches the system document picker, and the
 * chosen URI goes to onFileSelected, which starts work in the view model's scope, shows the
 * progress bar and asks the view model to load the file. The view model's importResult LiveData
 * then drives showImportResult, which hides the progress bar and shows a toast. A second button
 * shows a sample dialog whose text comes from the view model.
 */
package org.bralaren.android.phr.ui.developeroptions

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.widget.MessageDialog
import timber.log.Timber
import org.bralaren.android.phr.ui.util.ViewModelFactories

class ImportTestDataSourceFragment : Fragment() {
    private lateinit var progressBar: ProgressBar
    private lateinit var openFileButton: Button
    private lateinit var seeSampleButton: Button
    private lateinit var bodyTextView: TextView
    private val viewModel by viewModels<ImportTestDataViewModel> {
        ViewModelFactories.create(this)
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; registering later, for example in a click handler, throws.
     */
    private val openDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> onFileSelected(uri) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_import_test_data_source, container, false)

        progressBar = root.findViewById(R.id.import_progress)
        openFileButton = root.findViewById(R.id.open_file_button)
        seeSampleButton = root.findViewById(R.id.see_sample_button)
        bodyTextView = root.findViewById(R.id.import_test_data_body_text)

        openFileButton.setOnClickListener {
            openDocumentLauncher.launch(viewModel.mimeTypes)
        }
        seeSampleButton.setOnClickListener {
            showSampleDialog()
        }

        showBodyText()
        // Called on every view creation, so each new view gets its own observer.
        observeImportResult()

        return root
    }

    private fun showBodyText() {
        val sourceName = getString(R.string.imported_test_data_source_name)

        val bodyText = getString(R.string.import_test_data_source_body, sourceName)
        bodyTextView.text = bodyText
    }

    private fun observeImportResult() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // toasts and view fields are only touched while the view exists.
        viewModel.importResult.observe(viewLifecycleOwner) { result ->
            showImportResult(result)
        }
    }

    private fun showImportResult(result: ImportResult) {
        // Hides the progress bar that importFile made visible, whether the import succeeded or
        // failed.
        progressBar.visibility = View.GONE

        when (result) {
            is ImportResult.Success -> {
                val itemCount = result.items.size
                // Only exactly one item uses the singular text; zero items and larger counts take
                // the plural, for example 3 items puts "3" into the plural string.
                if (itemCount == 1) {
                    Toast.makeText(
                        requireContext(),
                        R.string.import_test_item_success_singular,
                        Toast.LENGTH_LONG,
                    ).show()
                } else {
                    val successMessage = requireContext().getString(
                        R.string.import_test_item_success_plural,
                        itemCount.toString(),
                    )
                    Toast.makeText(
                        requireContext(),
                        successMessage,
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }

            is ImportResult.Failure -> {
                Toast.makeText(
                    requireContext(),
                    result.error.message,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    private fun onFileSelected(uri: Uri?) {
        // A null URI means the picker closed without a choice, so nothing happens.
        uri?.let {
            // Runs processImport before the file is loaded, in that order, inside the view model's
            // scope rather than the fragment's.
            val appContext = requireContext().applicationContext
            viewModel.viewModelScope.launch {
                viewModel.processImport()

                Timber.d("Got file with uri $uri")
                if (view != null) {
                    importFile(it)
                } else {
                    viewModel.loadFile(appContext, it)
                }
            }
        }
    }

    private fun importFile(uri: Uri) {
        // The bar stays visible until importResult emits and showImportResult hides it again.
        progressBar.visibility = View.VISIBLE
        viewModel.loadFile(requireContext(), uri)
    }

    private fun showSampleDialog() {
        MessageDialog.MessageDialogBuilder(requireContext())
            .setTitleText(getText(R.string.import_test_data_source_sample_dialog_title))
            .setMessageText(viewModel.sampleMessage())
            .setButtonText(R.string.ok)
            .setMessageTextAlignment(2)
            .createAndShow()
    }
}
