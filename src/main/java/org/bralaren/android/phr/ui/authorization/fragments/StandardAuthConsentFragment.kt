/*
 * Shows the consent screen for an authorization request and turns the user's choice into a
 * response intent for the calling app. Each consent model the shared view model emits is turned
 * into a list of rows on a background dispatcher: app icon and name, an explanation, one row per
 * requested scope, a trust explanation with a link, and accept and cancel buttons. The adapter
 * renders these rows and sends taps back to onRowPressListener. Accept opens a confirmation dialog
 * whose continue button requests the response intent with true, while cancel requests it with
 * false; a non-null intent is started and the activity finishes. The submitting flag blocks row
 * taps during acceptance, and confirmationDialog stops a second dialog from opening.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.ui.AppIconViewHolder
import org.bralaren.android.phr.ui.ConsentDataTypeViewHolder
import org.bralaren.android.phr.ui.ConsentExplanationViewHolder
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder
import org.bralaren.android.phr.ui.GenericSecondaryButtonViewHolder
import org.bralaren.android.phr.ui.TrustExplanationViewHolder
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.ui.authorization.AuthorizationConsentDataModel
import org.bralaren.android.phr.ui.authorization.AuthorizationViewModel
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.widget.DialogView
import org.bralaren.android.phr.util.ScopeCodesKt
import org.bralaren.android.phr.util.AppInfoKt
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.ui.util.ViewModelFactories

/**
 * The view model comes from the activity's ViewModelStore, so this fragment shares its consent
 * data and response-intent logic with the hosting activity and any other fragment there.
 */
class StandardAuthConsentFragment : Fragment() {

    /**
     * An AuthorizationViewModel scoped to the hosting activity.
     */
    private val viewModel by createViewModelLazy(
        AuthorizationViewModel::class,
        storeProducer = {
            requireActivity().viewModelStore
        },
        factoryProducer = {
            ViewModelFactories.create(this)
        }
    )

    /**
     * Layout Views
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in onCreateView before setupRecyclerView attaches it, because setupRecyclerView
     * reads this lateinit field.
     */
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Kept so updateUI can push each newly built row list into the adapter that is already
     * attached.
     */
    private lateinit var recyclerViewAdapter: ConsentRowAdapter

    // A reference to the confirmation dialog.
    private var confirmationDialog: AlertDialog? = null
    /**
     * Set to true when the dialog's continue button is tapped, and set back to false only if no
     * response intent comes back. While it is true, onRowPressListener ignores every row tap.
     */
    private var submitting = false

    /**
     * Views are looked up and the adapter is installed before the observer is registered, so
     * recyclerViewAdapter is already initialized when updateUI first runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        val view = inflater.inflate(R.layout.standard_auth_consent_fragment, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)

        setupRecyclerView()
        observeConsentData()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeConsentData() {
        // The observer is bound to the view lifecycle, so it is removed when the view is
        // destroyed. Every emission rebuilds the whole row list instead of patching it.
        viewModel.consentLiveData.observe(viewLifecycleOwner) { data ->
            updateUI(data)
        }
    }

    /**
     * Declines the request: it shows progress, waits 400 ms, and asks for a response intent with
     * false. A null result only hides the progress bar and the user stays on the screen; otherwise
     * the intent is started and the activity finishes.
     */
    private fun cancelFlow() {
        // Launched in the view lifecycle scope, so destroying the view during the delay cancels
        // the coroutine and no intent is started.
        viewLifecycleOwner.lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            delay(400)
            val responseIntent = viewModel.generateResponseIntent(false)
            if (responseIntent == null) {
                progressBar.visibility = View.GONE
            } else {
                startActivity(responseIntent)
                requireActivity().finish()
            }
        }
    }

    private fun setupRecyclerView() {
        val adapter = ConsentRowAdapter(::onRowPressListener)
        // Fixed size is declared because the RecyclerView's own bounds do not change when the row
        // list is replaced.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter
        recyclerViewAdapter = adapter
    }

    /**
     * Receives taps from the adapter's button and data-type rows. The submitting guard runs first,
     * so nothing is handled while an acceptance is in progress.
     */
    private fun onRowPressListener(row: StandardAuthConsentRowIdentifier) {
        // Ignore any clicks if the request hasn't been completed yet.
        if (submitting) return

        when (row) {
            is StandardAuthConsentRowIdentifier.AcceptButtonRow -> showConfirmationDialog(row.appName)
            is StandardAuthConsentRowIdentifier.CancelButtonRow -> cancelFlow()
            is StandardAuthConsentRowIdentifier.DataTypeRow -> {
                // Only true when the scope has a non-empty allowed-codes list. The detail screen
                // gets the scope as JSON and the row's displayed text, which may be a custom title
                // from Standard Mode.
                if (row.canNavigateToAllowedCodesDetail)
                    findNavController().navigate(
                        StandardAuthConsentFragmentDirections.factory.toScopingByCodesDetail(
                            row.scope.toJson(),
                            row.text
                        ), defaultNavOptions
                    )
            }
            else -> {
                /** Non-tappable views **/
            }
        }
    }

    /**
     * Returns early if a dialog is already showing (the dismiss listener resets the field) or if
     * no consent model has been emitted yet. The model is only used as that guard.
     */
    private fun showConfirmationDialog(appName: String) {
        if (confirmationDialog != null) {
            return
        }

        // Obtain the current data model.
        val model = viewModel.consentLiveData.value ?: return

        // dialog is declared before the button callbacks so they can capture it. It is only
        // assigned after builder.show(), which happens before any button can be tapped.
        val context = requireContext()
        val builder = MaterialAlertDialogBuilder(context)
        // The view has to be registered to this variable,
        // otherwise it's not possible to dismiss the dialog.
        var dialog: AlertDialog? = null

        // The dismiss below also fires the dismiss listener, which clears confirmationDialog. The
        // coroutine then waits 2000 ms and asks for a response intent with true. On null it hides
        // progress and clears submitting so the user can accept again.
        val onSubmitClicked: (button: Button) -> Unit = {
            // Disable the button click events.
            submitting = true

            // Dismiss the dialog
            dialog?.dismiss()

            viewLifecycleOwner.lifecycleScope.launch {
                progressBar.visibility = View.VISIBLE
                delay(2000)
                val responseIntent = viewModel.generateResponseIntent(true)
                if (responseIntent == null) {
                    progressBar.visibility = View.GONE
                    // Re-enable button-click events.
                    submitting = false
                } else {
                    startActivity(responseIntent)
                    requireActivity().finish()
                }
            }
        }

        // Only closes the dialog. The request is not declined and the consent screen stays open.
        val onCancelClicked: (button: Button) -> Unit = {
            dialog?.dismiss()
        }

        val continueButtonConfig = DialogView.ButtonConfig(
            context.getString(R.string.generic_continue),
            onSubmitClicked
        )
        val cancelButtonConfig = DialogView.ButtonConfig(
            context.getString(R.string.generic_cancel),
            onCancelClicked
        )

        // Title, message (formatted with the app name), continue and cancel button configs, a null
        // argument and centered text alignment, in the order DialogView's constructor takes them.
        val dialogView = DialogView(
            context,
            context.getString(R.string.standard_mode_confirmation_title),
            context.getString(R.string.standard_mode_confirmation_message, appName),
            continueButtonConfig,
            cancelButtonConfig,
            null,
            View.TEXT_ALIGNMENT_CENTER
        )

        // Attach the view to the dialog.
        builder.setView(dialogView)
        // Runs on every kind of dismissal, including back press or a tap outside the dialog, so
        // the guard at the top of this method is always released when the dialog goes away.
        builder.setOnDismissListener { confirmationDialog = null }

        // Show the dialog and assign it to the variable, so that
        // it can be dismissed on button tap.
        dialog = builder.show()
        // Storing the shown dialog here makes a second accept tap return early until this one is
        // dismissed.
        confirmationDialog = dialog
    }

    /**
     * requireContext is called on the main thread before the row building moves to
     * Dispatchers.Default. Any exception thrown while building, such as a missing app name or
     * icon, a null client listing in Standard Mode or an unsupported mode, drops this update
     * silently and leaves the previous rows on screen.
     */
    private fun updateUI(model: AuthorizationConsentDataModel) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val data = try {
                createRecyclerViewData(requireContext(), model)
            } catch (e: Exception) {
                return@launch
            }
            recyclerViewAdapter.setRowData(data)
        }
    }

    companion object {

        /**
         * Builds a list of objects representing a data view of the recycler view.
         * Utilizes a background thread to do the heavy-lifting.
         */
        private suspend fun createRecyclerViewData(
            context: Context,
            model: AuthorizationConsentDataModel
        ): List<StandardAuthConsentRowIdentifier> {
            // Resource lookups, app info queries and sorting run on the Default dispatcher, and
            // the finished list is returned to the caller's main-thread coroutine.
            return withContext(Dispatchers.Default) {

                // Both lookups throw when they return null. updateUI catches the exception, so the
                // screen is never filled with a nameless or iconless app row.
                val appName = AppInfoKt.getAppName(context, model.authRequest.appId) ?: throw Exception("App name must not be null")
                val appIcon = AppInfoKt.getAppIcon(context, model.authRequest.appId) ?: throw Exception("App icon must not be null")
                // Sort the scopes according to their resource name.
                val scopes = model.requestedScopes.sortedBy {
                    // Sorting by resource name makes the order of the data-type rows independent
                    // of the order the scopes were requested in.
                    it.dataType.resourceName
                }

                // Maps one scope to its row. The text depends on the allowed-codes count: 0 gives
                // the "all" string with the data title, 1 gives the singular subset string, and
                // for example 3 gives the plural string with the title and "3". The chevron flag
                // is true whenever the list is non-empty.
                val convert: (Scope) -> StandardAuthConsentRowIdentifier.DataTypeRow = { scope ->
                    val dataType = scope.dataType
                    val viewType = DataTypeViewType.fromDataType(dataType)
                    val dataTitle = context.getString(viewType.titleResId)
                    val allowedCodes = ScopeCodesKt.getAllowedCodes(scope)

                    val text = if (allowedCodes.isEmpty()) {
                        context.getString(R.string.standard_mode_data_type_scope_all, dataTitle)
                    } else if (allowedCodes.size == 1) {
                        context.getString(R.string.standard_mode_data_type_scope_subset_singular, dataTitle)
                    } else if (allowedCodes.size > 1) {
                        context.getString(
                            R.string.standard_mode_data_type_scope_subset_plural,
                            dataTitle,
                            allowedCodes.size.toString()
                        )
                    } else {
                        // The final else is needed because the if chain is used as an expression;
                        // a list size cannot be negative.
                        throw Exception("AllowedCodes size can never be negative")
                    }

                    StandardAuthConsentRowIdentifier.DataTypeRow(
                        viewType.iconResId,
                        text,
                        scope,
                        allowedCodes.isNotEmpty()
                    )
                }

                // The result is destructured into the status label, the explanation text and the
                // data-type rows. Only STANDARD_MODE and DEVELOPER_MODE are handled; any other
                // mode throws and is caught in updateUI.
                val (appStatus, appExplanation, dataTypeRows) = when (model.dataSharingMode) {
                    DataSharingMode.STANDARD_MODE -> {
                        // Standard Mode requires the client listing because both the usage
                        // description and the custom scope titles come from it.
                        val appListing = model.clientAppWithScopes
                            ?: throw Exception("Client application listing should not be null in Standard Mode")

                        // A custom title replaces the generated text only when it is present and
                        // not empty. copy keeps the icon, scope and navigation flag unchanged.
                        val dataTypeRows = scopes.map { scope ->
                            val row = convert(scope)
                            // Update the title if one exists
                            appListing.allowedScopesCustomTitles[scope].let { customTitle ->
                                if (customTitle.isNullOrEmpty()) row else row.copy(text = customTitle)
                            }
                        }

                        Triple(
                            context.getString(R.string.trusted_app_status),
                            appListing.clientApplication.usageDescription,
                            dataTypeRows
                        )
                    }
                    // Developer Mode uses a generic explanation formatted with the app name and
                    // the plain converted rows, with no custom titles.
                    DataSharingMode.DEVELOPER_MODE -> Triple(
                        context.getString(R.string.trusted_app_status_developer_mode),
                        context.getString(R.string.standard_mode_trusted_sharing_explanation, appName),
                        scopes.map(convert)
                    )
                    else -> throw Exception("Unsupported data sharing mode")
                }

                // The same string is embedded in the explanation text and later compiled as the
                // pattern that Linkify searches for, so the link only appears if the formatted
                // text contains it unchanged.
                val hyperLinkString = context.getString(R.string.standard_mode_trusted_app_explanation_learn_more)
                // Switches on the same mode as above to choose the explanation template. Each
                // template is formatted with the app name and the link text.
                val appExplanationFullString = when (model.dataSharingMode) {
                    DataSharingMode.STANDARD_MODE -> {
                        context.getString(
                            R.string.standard_mode_trusted_app_explanation,
                            appName,
                            hyperLinkString
                        )
                    }
                    DataSharingMode.DEVELOPER_MODE -> {
                        context.getString(
                            R.string.standard_mode_trusted_app_explanation_developer_mode,
                            appName,
                            hyperLinkString
                        )
                    }
                    else -> throw Exception("Datasharing mode not supported")
                }

                // The insertion order is the screen order: icon row, consent text, data-type rows,
                // trust explanation, accept, cancel. With 2 scopes, for example, the list has 7
                // rows.
                val items = mutableListOf<StandardAuthConsentRowIdentifier>()
                // Add the App Icon Name Row
                items.add(StandardAuthConsentRowIdentifier.AppNameIcon(appIcon, appName, appStatus))
                items.add(StandardAuthConsentRowIdentifier.ConsentTextRow(appExplanation))
                // Add all data type rows
                items.addAll(dataTypeRows)
                items.add(
                    StandardAuthConsentRowIdentifier.TrustExplanationRow(
                        appExplanationFullString,
                        hyperLinkString,
                        context.getString(R.string.ch_trust_url)
                    )
                )
                // An AcceptButtonRow carries the app name for the confirmation dialog.
                items.add(
                    StandardAuthConsentRowIdentifier.AcceptButtonRow(
                        context.getString(R.string.standard_mode_primary_button_text),
                        appName
                    )
                )
                // The cancel row always comes last, directly after the accept row.
                items.add(StandardAuthConsentRowIdentifier.CancelButtonRow(context.getString(R.string.cancel_button_text)))

                items
            }
        }
    }

    /**
     * Each value is the integer view type that onCreateViewHolder receives and converts back with
     * fromValue. The values must stay distinct, because associateBy keeps only the last enum entry
     * for a repeated key.
     */
    private enum class RowType(override val value: Int) : ItemViewType {
        AppIconRow(1),
        ConsentTextRow(2),
        DataTypeRow(3),
        TrustExplanationRow(4),
        PrimaryButton(5),
        SecondaryButton(6);

        /**
         * Bare boiler plate code for Kotlin Enum classes.
         */
        companion object RowTypeLookup {
            /**
             * Built once for the enum. fromValue returns null for an integer that no entry uses,
             * and onCreateViewHolder turns that null into an IllegalArgumentException.
             */
            private val valuesByCode = values().associateBy { it.value }
            fun fromValue(value: Int): RowType? = valuesByCode[value]
        }
    }

    /**
     * Each subclass fixes its RowType. That type chooses the ViewHolder class in
     * onCreateViewHolder, and onBindViewHolder casts the holder based on the same pairing, so a
     * subclass and its holder must be changed together.
     */
    private sealed class StandardAuthConsentRowIdentifier(override val viewType: RowType) :
        RowItem<RowType> {
        data class AppNameIcon(
            val appIcon: Drawable,
            val appName: String,
            val appStatus: String?,
        ) :
            StandardAuthConsentRowIdentifier(RowType.AppIconRow)

        data class ConsentTextRow(val text: String) : StandardAuthConsentRowIdentifier(RowType.ConsentTextRow)
        /**
         * canNavigateToAllowedCodesDetail controls both the chevron's visibility and whether a tap
         * navigates. Being a data class lets Standard Mode swap in a custom title with copy.
         */
        data class DataTypeRow(
            val iconResId: Int,
            val text: String,
            val scope: Scope,
            val canNavigateToAllowedCodesDetail: Boolean,
        ) :
            StandardAuthConsentRowIdentifier(RowType.DataTypeRow)

        /**
         * fullString is the displayed text, hyperLinkText is the part of it that becomes a link,
         * and hyperLink is the URL that link opens.
         */
        data class TrustExplanationRow(
            val fullString: String,
            val hyperLinkText: String,
            val hyperLink: String,
        ) :
            StandardAuthConsentRowIdentifier(RowType.TrustExplanationRow)

        data class AcceptButtonRow(val text: String, val appName: String) :
            StandardAuthConsentRowIdentifier(RowType.PrimaryButton)

        data class CancelButtonRow(val text: String) :
            StandardAuthConsentRowIdentifier(RowType.SecondaryButton)
    }

    /**
     * Forwards taps from data-type and button rows to the given callback. The rows come from the
     * base adapter and are replaced through setRowData.
     */
    private class ConsentRowAdapter(
        private val onRowPressListener: (row: StandardAuthConsentRowIdentifier) -> Unit,
    ) : BaseRecyclerAdapter<RowType, StandardAuthConsentRowIdentifier>() {
        /**
         * Invoked by the RecyclerView when a new ViewHolder is needed.
         * A [RecyclerView.ViewHolder] is necessary for each different view type. Each item that can
         * be rendered should therefore be associated with a unique view type, which happens
         * by using the [RowType] definition.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The integer view type is mapped back to RowType, and the when below has one branch
            // per enum entry with no else. Adding a RowType therefore requires a new holder branch
            // here.
            val rowType = RowType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")

            val layoutInflater = LayoutInflater.from(parent.context)
            return when (rowType) {
                RowType.AppIconRow -> AppIconViewHolder(layoutInflater, parent)
                RowType.ConsentTextRow -> ConsentExplanationViewHolder(layoutInflater, parent)
                RowType.DataTypeRow -> ConsentDataTypeViewHolder(layoutInflater, parent)
                RowType.TrustExplanationRow -> TrustExplanationViewHolder(layoutInflater, parent)
                RowType.PrimaryButton -> GenericPrimaryButtonViewHolder(layoutInflater, parent)
                RowType.SecondaryButton -> GenericSecondaryButtonViewHolder(layoutInflater, parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside the current row list binds nothing and leaves the holder's old
            // content.
            val row = rows.getOrNull(position) ?: return

            when (row) {
                is StandardAuthConsentRowIdentifier.AppNameIcon -> {
                    // This cast never fails because the row type has already been established.
                    val viewHolder = holder as AppIconViewHolder
                    viewHolder.appNameTextView.text = row.appName
                    viewHolder.iconImageView.setImageDrawable(row.appIcon)
                    viewHolder.appStatusTextView.text = row.appStatus
                }
                is StandardAuthConsentRowIdentifier.ConsentTextRow -> {
                    // This cast never fails because the row type has already been established.
                    val viewHolder = holder as ConsentExplanationViewHolder
                    viewHolder.textView.text = row.text
                }
                is StandardAuthConsentRowIdentifier.DataTypeRow -> {
                    // This cast never fails because the row type has already been established.
                    val viewHolder = holder as ConsentDataTypeViewHolder
                    viewHolder.imageView.setImageResource(row.iconResId)
                    viewHolder.textView.text = row.text
                    // INVISIBLE keeps the chevron's space in the layout, so rows with and without
                    // navigation keep the same width for their text.
                    viewHolder.chevronImageView.visibility =
                        if (row.canNavigateToAllowedCodesDetail) View.VISIBLE else View.INVISIBLE

                    // The listener is set again on every bind because holders are recycled, and it
                    // must capture the row that is currently bound.
                    viewHolder.itemView.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
                is StandardAuthConsentRowIdentifier.TrustExplanationRow -> {
                    val viewHolder = holder as TrustExplanationViewHolder
                    viewHolder.textView.text = row.fullString
                    // The link text is compiled as a regular expression, so every match in
                    // fullString is linkified. The transform filter ignores the match and returns
                    // hyperLink, so all matches open the same URL.
                    Linkify.addLinks(
                        viewHolder.textView,
                        Pattern.compile(row.hyperLinkText),
                        null,
                        null
                    ) { _, _ ->
                        row.hyperLink
                    }
                }
                is StandardAuthConsentRowIdentifier.AcceptButtonRow -> {
                    val viewHolder = holder as GenericPrimaryButtonViewHolder
                    viewHolder.button.text = row.text
                    // Button taps go through onRowPressListener like other rows, so the submitting
                    // guard also covers the accept and cancel buttons.
                    viewHolder.button.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
                is StandardAuthConsentRowIdentifier.CancelButtonRow -> {
                    val viewHolder = holder as GenericSecondaryButtonViewHolder
                    viewHolder.button.text = row.text
                    viewHolder.button.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
            }
        }
    }
}
