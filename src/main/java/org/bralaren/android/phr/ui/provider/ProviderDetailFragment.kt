/*
 * Shows the details of one data provider as a list of typed rows and turns presses on those rows
 * into reconnect, verify, refresh, disconnect, delete and records-navigation actions. Concrete
 * subclasses supply the provider identifier, the navigation targets and whether the inactive-since
 * notification bar appears. Each ProviderDetailInfo emitted by the fragment-scoped view model is
 * turned into rows on a background dispatcher and diffed into RowAdapter on the main thread. Auth
 * state and errors come from an activity-scoped view model shared with other screens. The flags
 * initialized, inProgress and indicatorShown, and the list's enabled state, keep actions from
 * overlapping or repeating.
 */
package org.bralaren.android.phr.ui.provider

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.hl7.fhir.r4.model.HumanName
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.providerdetail.ProviderDetailInfo
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel
import org.bralaren.android.phr.ui.CaretTextViewHolder
import org.bralaren.android.phr.ui.DateRangeViewHolder
import org.bralaren.android.phr.ui.ExplanatoryTextViewHolder
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder
import org.bralaren.android.phr.ui.GenericSecondaryButtonViewHolder
import org.bralaren.android.phr.ui.ProviderHeaderViewHolder
import org.bralaren.android.phr.ui.SingleTextViewHolder
import org.bralaren.android.phr.widget.DialogView
import org.bralaren.android.phr.util.GlideApp
import org.bralaren.android.phr.util.LetterAvatars
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import timber.log.Timber
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Base fragment whose subclasses differ only in the provider they show, where they navigate and
 * whether the notification bar is visible; all row building and action handling lives here.
 */
abstract class ProviderDetailFragment : Fragment() {

    /**
     * Passed to viewModel.initialize on every view creation, and read again each time the records
     * row is pressed.
     */
    abstract fun getProviderIdentifier(): Identifier<DataProvider>
    /**
     * Called on each records-row press to build the navigation to that provider's records.
     */
    abstract fun getRecordsDirections(providerIdentifier: Identifier<DataProvider>): NavDirections
    /**
     * Dereferenced with !! after a verification when shouldShowNotificationBar returns true, so
     * subclasses that show the bar must return a non-null value.
     */
    abstract fun getVerifiedDirections(): NavDirections?

    abstract fun shouldShowNotificationBar(): Boolean

    /**
     * Scoped to this fragment, so detail state lives only as long as the fragment instance.
     */
    internal val viewModel: ProviderDetailViewModel by viewModels { ViewModelFactories.create(this) }

    /**
     * Scoped to the activity, so authorization state and errors are shared with other fragments of
     * the same activity.
     */
    internal val authViewModel: ProviderAuthViewModel by activityViewModels { ViewModelFactories.create(this) }

    /**
     * Assigned in onCreateView; its enabled flag doubles as the in-progress marker for
     * verifyProvider.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Assigned in setupRecyclerView; reloadRecyclerViewData submits new rows through it.
     */
    private lateinit var adapter: RowAdapter

    /**
     * Shown and hidden by several actions here; internal, so other classes in the module can reach
     * it too.
     */
    internal lateinit var progressBar: ProgressBar

    /**
     * Lives on the fragment, not the view, so the one-time patient resource check runs once per
     * fragment instance even if the view is recreated.
     */
    private var initialized: Boolean = false
    private lateinit var notificationBar: LinearLayout
    private lateinit var notificationBarText: TextView

    /**
     * Every observer is bound to viewLifecycleOwner, so each is removed when the view is destroyed
     * and re-added on the next onCreateView.
     */
    private fun observeViewModels() {
        viewModel.providerDetailLiveData.observe(viewLifecycleOwner, Observer { detailInfo ->
            if (!inProgress) {
                reloadRecyclerViewData(detailInfo)
                if (!initialized) {
                    initialized = true
                    // Runs only on the first emission accepted here; later emissions only rebuild
                    // rows.
                    fetchRemotePatientResourceIfNeeded(detailInfo)
                }
            }

            if (shouldShowNotificationBar()) {
                showInactiveSince(detailInfo)
            }
        })

        // AuthorizationStateObserver receives this fragment itself rather than a callback.
        authViewModel.canAuthorize.observe(viewLifecycleOwner, AuthorizationStateObserver(this))

        authViewModel.authError.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Conformance statement failures get a retrying message and have their cause
                // logged when present; every other error gets a generic message.
                if (it is DataProviderException.ConformanceStatement) {
                    if (it.conformanceError != null) {
                        Timber.e(it.conformanceError)
                    }
                    Toast.makeText(
                        requireContext(),
                        "The server is unreachable.\nPlease check your internet connection.\nRetrying...",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        "An unknown error occured.\nPlease check your internet connection.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Clearing the value keeps LiveData from redelivering the same error, and toasting
                // again, when the observer re-attaches; the null check above ignores the cleared
                // value.
                authViewModel.authError.postValue(null)
            }
        })
    }

    /**
     * Reads the current detail info and calls forceFetch with the user and provider identifiers
     * taken from it; nothing is fetched if the live data has no value yet. It runs in
     * viewModelScope, so it is not cancelled with the view.
     */
    private fun fetchData(
        userIdentifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>
    ) {
        viewModel.viewModelScope.launch {
            val liveData = viewModel.providerDetailLiveData
            val info = liveData.value ?: return@launch

            viewModel.forceFetch(info.user.identifier, info.provider.identifier)
        }
    }

    /**
     * Of the five auth statuses, only needsVerification passes the early return, so the patient
     * resource is fetched only for a provider awaiting verification.
     */
    private fun fetchRemotePatientResourceIfNeeded(detailInfo: ProviderDetailInfo) {
        when (detailInfo.lastAuthLog.authStatus) {
            DataProviderAuthStatus.needsAuth,
            DataProviderAuthStatus.deleted,
            DataProviderAuthStatus.active,
            DataProviderAuthStatus.intentionallyDisconnected -> {
                return
            }
            else -> {}
        }

        // Fetches only when neither the detail info nor the auth view model's stored values
        // already hold a patient resource, so a resource that exists in either place is not
        // downloaded again.
        if (
            detailInfo.patientResource == null &&
            authViewModel.getPatientResourceValues(
                detailInfo.user.identifier,
                detailInfo.provider.identifier
            ) == null
        ) {
            // Runs on Main because it touches progressBar; emitLatest after the fetch makes the
            // detail live data emit again so the rows can show the fetched resource.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                progressBar.visibility = View.VISIBLE
                authViewModel.fetchPatientResource(detailInfo.user.identifier, detailInfo.provider.identifier)
                viewModel.emitLatest()
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Central press handler passed to RowAdapter. For example, a PrimaryButton row with status
     * needsVerification leads to verifyProvider, and the same row with status active leads to a
     * sync check.
     */
    private fun onRowPressListener(row: RowIdentifier) {
        when (row) {
            is RowIdentifier.RecordsRow -> {
                findNavController().navigate(
                        getRecordsDirections(getProviderIdentifier()),
                        defaultNavOptions
                    )
            }
            is RowIdentifier.PrimaryButton -> {
                // The actions match the labels from getPrimaryButtonLabel: reconnect for needsAuth
                // and intentionallyDisconnected, finish for needsVerification, refresh for active;
                // deleted does nothing.
                when (row.authStatus) {
                    DataProviderAuthStatus.needsAuth,
                    DataProviderAuthStatus.intentionallyDisconnected -> {
                        startProviderRefresh()
                    }
                    DataProviderAuthStatus.needsVerification -> {
                        verifyProvider()
                    }
                    DataProviderAuthStatus.active -> {
                        viewModel.viewModelScope.launch {
                            val info = viewModel.providerDetailLiveData.value ?: return@launch
                            val pi = info.provider.identifier
                            val ui = info.user.identifier

                            // A refresh already under way makes the press a no-op, so repeated
                            // taps do not start overlapping fetches.
                            if (info.isRefreshing) {
                                return@launch
                            }

                            // canSyncProvider decides whether a manual refresh is permitted now; a
                            // refusal shows the not-allowed dialog instead of fetching.
                            val allowed = viewModel.canSyncProvider(pi, ui)

                            if (!allowed) {
                                showRefreshNotAllowedDialog()
                            } else {
                                fetchData(ui, pi)
                            }
                        }
                    }
                    else -> {}
                }
            }
            is RowIdentifier.SecondaryButton -> {
                // States other than active get the delete prompt directly, while active gets the
                // disconnect dialog, whose checkbox can turn the disconnect into a delete.
                when (row.authStatus) {
                    DataProviderAuthStatus.needsAuth,
                    DataProviderAuthStatus.needsVerification,
                    DataProviderAuthStatus.intentionallyDisconnected -> {
                        showDeleteSourceDataPrompt()
                    }
                    DataProviderAuthStatus.active -> {
                        showDisconnectDialog()
                    }
                    else -> {}
                }
            }
            is RowIdentifier.DIDButton -> {
                // DID presses are ignored unless the HEALTH_CARDS_ENABLED build flag is set; the
                // work runs in RowPressSuspendLambda within viewModelScope.
                if (BuildConfig.HEALTH_CARDS_ENABLED) {
                    viewModel.viewModelScope.launch(block = RowPressSuspendLambda(this, row))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Uses the view's lifecycleScope so the job is cancelled when the view is destroyed; rows are
     * built on Dispatchers.Default by loadRows and submitted back on Main.
     */
    private fun reloadRecyclerViewData(detailInfo: ProviderDetailInfo) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val rowData = loadRows(detailInfo, authViewModel, requireContext())
            adapter.submitRows(rowData)
        }
    }

    /**
     * Set only while viewModel.deleteProviderData runs, so the detail observer skips row rebuilds
     * during a delete.
     */
    private var inProgress: Boolean = false

    /**
     * Set by startProviderRefresh so repeated presses do nothing; it is internal, so code outside
     * this class can read or clear it.
     */
    internal var indicatorShown = false

    /**
     * The 1 s loading indicator runs before inProgress is set, so row reloads are still allowed
     * during that pause. A failed delete is caught, so the screen stays without navigating, and
     * finally clears inProgress on both paths.
     */
    private fun deleteProviderData() {
        viewModel.viewModelScope.launch {

            showLoadingIndicator()

            inProgress = true
            try {
                viewModel.deleteProviderData()
                findNavController().popBackStack()
            } catch (ex: Exception) {
            } finally {
                inProgress = false
            }
        }
    }

    /**
     * indicatorShown makes this run at most once until something clears the flag;
     * authViewModel.start runs in the auth view model's scope so it is not tied to this view.
     */
    private fun startProviderRefresh() {
        if (indicatorShown) {
            return
        }

        indicatorShown = true

        progressBar.visibility = View.VISIBLE

        val liveData = viewModel.providerDetailLiveData
        val info = liveData.value
        if (info != null) {
            authViewModel.viewModelScope.launch {
                authViewModel.start(info.user.identifier, info.provider.identifier)
            }
        }
    }

    /**
     * Suspends the caller for the whole duration with the bar visible; with the default 1000 ms, a
     * disconnect starts about one second after the press.
     */
    private suspend fun showLoadingIndicator(duration: Long = 1000L) {
        progressBar.visibility = View.VISIBLE
        delay(duration)
        progressBar.visibility = View.GONE
    }

    /**
     * Disconnects only after the fixed loading pause; the updated state is expected to arrive
     * through the detail observer.
     */
    private fun disconnectProvider() {
        viewModel.viewModelScope.launch {

            showLoadingIndicator()

            viewModel.disconnectProvider()
        }
    }

    /**
     * If the detail info is missing, the list is re-enabled and nothing else happens; otherwise
     * the verification is recorded, and the list is re-enabled only on the path without
     * navigation.
     */
    private fun verifyProvider() {
        // The list's enabled state marks a verification in progress, so repeated taps are ignored.
        if (!recyclerView.isEnabled) {
            return
        }
        recyclerView.isEnabled = false
        viewModel.viewModelScope.launch {

            showLoadingIndicator()

            val liveData = viewModel.providerDetailLiveData
            val info = liveData.value ?: run { recyclerView.isEnabled = true; return@launch }
            authViewModel.userVerifiedProviderAuth(info.user.identifier, info.provider.identifier)
            if (shouldShowNotificationBar()) {
                // The list stays disabled and a 200 ms pause runs before navigation.
                delay(200)

                progressBar.visibility = View.GONE

                // Must be non-null whenever shouldShowNotificationBar returns true, or this line
                // throws.
                val directions = getVerifiedDirections()!!
                findNavController().navigate(directions)
            } else {
                recyclerView.isEnabled = true
            }
        }
    }

    /**
     * Deletion starts only from the Continue button; Cancel passes a null listener and only closes
     * the dialog.
     */
    private fun showDeleteSourceDataPrompt() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.provider_detail_delete_source_data_prompt_title))
            .setMessage(getString(R.string.provider_detail_delete_source_data__prompt_body))
            .setPositiveButton(R.string.generic_continue, { dialog , which ->
                deleteProviderData()
            })
            .setNegativeButton(R.string.generic_cancel, null)
            .show()
    }

    /**
     * The button callbacks read the dialog variable when clicked, which is after it is assigned
     * from show at the end, so dismiss reaches the shown dialog.
     */
    private fun showDisconnectDialog() {
        val dialogBuilder = MaterialAlertDialogBuilder(requireContext())
        var dialog: AlertDialog? = null
        // Toggled by the checkbox callback. The positive button then deletes data instead of only
        // disconnecting.
        var deleteData = false

        val checkboxConfig = DialogView.CheckBoxConfig(requireContext().getString(R.string.provider_detail_disconnect_source_prompt_checkbox_text), { view ->
            deleteData = !deleteData
        })

        val positiveButtonConfig = DialogView.ButtonConfig(requireContext().getString(R.string.provider_detail_disconnect_source_prompt_positive_button), { view ->
            dialog?.dismiss()
            if (deleteData) {
                deleteProviderData()
            } else {
                disconnectProvider()
            }
        })

        val negativeButtonConfig = DialogView.ButtonConfig(requireContext().getString(R.string.generic_cancel), { view ->
            dialog?.dismiss()
        })
        dialogBuilder.setView(
            DialogView(
                requireContext(),
                requireContext().getString(R.string.provider_detail_disconnect_source_prompt_title),
                requireContext().getString(R.string.provider_detail_disconnect_source_prompt_body),
                positiveButtonConfig,
                negativeButtonConfig,
                checkboxConfig,
                0, 0x40, null
            )
        )
        // This assignment gives the dismiss calls in the button callbacks a dialog to act on.
        dialog = dialogBuilder.show()
    }

    /**
     * Views are looked up before setupRecyclerView and observeViewModels use them, and initialize
     * is called before the observers attach so the detail live data belongs to this provider.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.provider_detail_fragment, container, false)

        progressBar = view.findViewById(R.id.progress_bar)
        notificationBar = view.findViewById(R.id.notification_bar)
        notificationBarText = view.findViewById(R.id.notification_textView)
        recyclerView = view.findViewById(R.id.recycler_view)

        viewManager = LinearLayoutManager(requireContext())

        viewModel.initialize(getProviderIdentifier())

        setupRecyclerView()
        observeViewModels()

        // The bar starts hidden and is revealed only for subclasses that enable it;
        // showInactiveSince fills in its text.
        if (shouldShowNotificationBar()) {
            notificationBar.visibility = View.VISIBLE
        }

        return view
    }

    /**
     * The adapter is kept in a field as well as attached to the list, because later row
     * submissions go through the field.
     */
    private fun setupRecyclerView() {
        val adapter = RowAdapter(::onRowPressListener)
        recyclerView.run {
            setHasFixedSize(true)
            layoutManager = viewManager
            this.adapter = adapter
        }
        this.adapter = adapter
    }

    /**
     * Shown when canSyncProvider refuses a manual refresh; the OK button only closes it.
     */
    private fun showRefreshNotAllowedDialog() {
        val dialog = DialogView.DialogViewBuilder(requireContext())
        dialog.setTitleText(getString(R.string.summary_updates_provider_refresh_not_allowed_title))
        dialog.setMessageText(getString(R.string.summary_updates_provider_refresh_not_allowed_message))
        dialog.setPositiveButton(R.string.generic_ok, null)
        dialog.show()
    }

    /**
     * Returns without changing the bar text when there is no needs-auth log or it has no creation
     * date. The date pattern comes from a string resource and is applied with SimpleDateFormat.
     */
    private fun showInactiveSince(
        detailInfo: ProviderDetailInfo
    ) {
        val log = detailInfo.lastNeedsAuthAuthLog

        if (log == null) {
            return
        }

        val date = log.createDate

        if (date == null) {
            return
        }

        val format = requireContext().getString(
            R.string.provider_detail_source_inactive_since_datestring)
        val dateFormat = SimpleDateFormat(format)
        val formattedDate = dateFormat.format(date)

        notificationBarText.setText(requireContext().getString(
            R.string.provider_state_info_source_inactive_since_notification_text,
            formattedDate))
    }

    /**
     * Each code is the integer view type RecyclerView passes back to onCreateViewHolder, so codes
     * must be distinct; code 0 has no entry.
     */
    internal enum class RowViewType(val code: Int) {
        ProviderHeader(1),
        SingleTextView(2),
        DoubleTextView(3),
        LabelWithCaret(4),
        PrimaryButton(5),
        SecondaryButton(6),
        ExplanatoryText(7),
        UserSuppliedValue(8);

        companion object {
            /**
             * associateBy keeps the last entry for a repeated code, so adding a duplicate would
             * hide the earlier type.
             */
            private val typeMap = values().associateBy { it.code }
            fun fromCode(code: Int): RowViewType? {
                return typeMap.get(code)
            }
        }
    }

    /**
     * Every row's data is also its identity for diffing: the data classes compare all their
     * fields, so any changed field makes DiffUtil see a different row. Several subclasses share
     * the UserSuppliedValue type and so share DateRangeViewHolder.
     */
    internal sealed class RowIdentifier {
        abstract val viewType: RowViewType

        data class ProviderHeader(val provider: DataProvider) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.ProviderHeader
        }

        data class PatientName(val name: String?) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.UserSuppliedValue
        }

        data class SourceStatus(val status: DataProviderAuthStatus) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.UserSuppliedValue
        }

        data class PatientDob(val date: LocalDate?) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.UserSuppliedValue
        }

        data class TransferTimeRow(val date: Date?, val isRefreshing: Boolean) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.UserSuppliedValue
        }

        /**
         * Has no fields, so equals makes every instance equal and the records row always diffs as
         * unchanged; the fixed hashCode stays consistent with that equals.
         */
        class RecordsRow : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.LabelWithCaret

            override fun equals(other: Any?): Boolean = other is RecordsRow

            override fun hashCode(): Int = 1177160103
        }

        data class PrimaryButton(val authStatus: DataProviderAuthStatus) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.PrimaryButton
        }

        data class SecondaryButton(val authStatus: DataProviderAuthStatus) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.SecondaryButton
        }

        data class ExplanatoryText(val text: String?) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.ExplanatoryText
        }

        /**
         * Uses the PrimaryButton view type, so it is bound into a GenericPrimaryButtonViewHolder
         * with its own label and click behavior.
         */
        data class DIDButton(
            val userIdentifier: Identifier<User>,
            val did: DidDocument,
            val provider: DataProvider,
            val isConnected: Boolean
        ) : RowIdentifier() {
            override val viewType: RowViewType = RowViewType.PrimaryButton
        }
    }

    /**
     * Holds the current row list and forwards every click to onRowPressListener, giving it the row
     * it was bound with.
     */
    private class RowAdapter(private val onRowPressListener: (RowIdentifier) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var rowData: List<RowIdentifier> = emptyList()

        /**
         * Example: old [Header, SourceStatus(active)] and new [Header, SourceStatus(needsAuth)]
         * give a diff that keeps the header and replaces the status row, because items are matched
         * by full equality.
         */
        fun submitRows(newRowData: List<RowIdentifier>) {
            val result = DiffUtil.calculateDiff(
                RowDiffCallback(
                    rowData,
                    newRowData
                )
            )

            result.dispatchUpdatesTo(this)
            this.rowData = newRowData
        }

        /**
         * Out-of-range positions return 0, which fromCode maps to null, so onCreateViewHolder
         * would throw for them.
         */
        override fun getItemViewType(position: Int): Int {
            return this.rowData.getOrNull(position)?.viewType?.code ?: 0
        }

        override fun getItemCount(): Int = rowData.size

        /**
         * Each cast relies on onCreateViewHolder having built the holder class for that row's view
         * type; the PatientName, PatientDob, TransferTimeRow and SourceStatus rows all expect
         * DateRangeViewHolder through UserSuppliedValue.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rowData.getOrNull(position) ?: return

            when (row) {
                is RowIdentifier.ProviderHeader -> {
                    val viewHolder = holder as ProviderHeaderViewHolder
                    // The letter avatar serves both while the logo loads and when it fails, so the
                    // header always shows an image.
                    val placeholder = LetterAvatars.Companion.getAvatarDrawable(
                        viewHolder.itemView.context,
                        400,
                        row.provider.name
                    )
                    GlideApp.with(viewHolder.itemView.context)
                        .load(row.provider.logoUri)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(viewHolder.providerImageView)
                    viewHolder.providerNameTextView.text = row.provider.name
                }
                is RowIdentifier.PatientName -> {
                    val viewHolder = holder as DateRangeViewHolder
                    viewHolder.startTextView.setText(R.string.provider_auth_successful_name)
                    viewHolder.endTextView.text = row.name
                }
                is RowIdentifier.PatientDob -> {
                    val viewHolder = holder as DateRangeViewHolder
                    viewHolder.startTextView.setText(R.string.generic_date_of_birth)
                    viewHolder.endTextView.text =
                        row.date?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) ?: "--"
                }
                is RowIdentifier.DIDButton -> {
                    val viewHolder = holder as GenericPrimaryButtonViewHolder
                    // A DID that is not yet connected gets the connect label; a connected one gets
                    // the fetch label.
                    if (!row.isConnected) {
                        viewHolder.button.setText(R.string.connect_did)
                    } else {
                        viewHolder.button.setText(R.string.fetch_vcs)
                    }
                    // Listeners are set again on every bind, so a recycled holder always reports
                    // the row it currently shows.
                    viewHolder.button.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
                is RowIdentifier.TransferTimeRow -> {
                    val viewHolder = holder as DateRangeViewHolder
                    viewHolder.startTextView.setText(R.string.last_transfer)
                    // The refreshing label takes precedence over any stored date; with no date and
                    // no refresh, a dash pair is shown.
                    if (row.isRefreshing) {
                        viewHolder.endTextView.setText(R.string.provider_detail_data_source_refreshing)
                    } else if (row.date != null) {
                        viewHolder.endTextView.text = DateFormat.getDateTimeInstance().format(row.date)
                    } else {
                        viewHolder.endTextView.text = "--"
                    }
                }
                is RowIdentifier.RecordsRow -> {
                    val vh = holder as CaretTextViewHolder
                    vh.label.setText(R.string.provider_detail_see_data_source_records)
                    vh.itemView.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
                is RowIdentifier.SourceStatus -> {
                    val viewHolder = holder as DateRangeViewHolder
                    viewHolder.startTextView.setText(R.string.generic_status)
                    // deleted has no status label, so the end text is not set for it.
                    val statusLabel = getSourceStatusLabel(row.status) ?: return
                    viewHolder.endTextView.setText(statusLabel)
                }

                is RowIdentifier.PrimaryButton -> {
                    val viewHolder = holder as GenericPrimaryButtonViewHolder
                    val buttonText = getPrimaryButtonLabel(row.authStatus)

                    // A null label, which happens only for deleted, leaves the button text as it
                    // was.
                    if (buttonText != null) {
                        viewHolder.button.setText(buttonText)
                    }
                    viewHolder.button.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
                is RowIdentifier.SecondaryButton -> {
                    val viewHolder = holder as GenericSecondaryButtonViewHolder
                    val buttonText = getSecondaryButtonLabel(row.authStatus)

                    if (buttonText != null) {
                        viewHolder.button.setText(buttonText)
                    }
                    viewHolder.button.setOnClickListener {
                        onRowPressListener(row)
                    }
                }
                is RowIdentifier.ExplanatoryText -> {
                    val viewHolder = holder as ExplanatoryTextViewHolder
                    viewHolder.textView.text = row.text
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // create a new view
            val type = RowViewType.fromCode(viewType) ?: throw IllegalArgumentException("Unrecognized view type")
            val inflater = LayoutInflater.from(parent.context)

            // The when covers all eight enum values, so every known code yields a holder; both
            // DoubleTextView and UserSuppliedValue map to DateRangeViewHolder.
            val vh: RecyclerView.ViewHolder = when (type) {
                RowViewType.ProviderHeader -> ProviderHeaderViewHolder(inflater, parent)
                RowViewType.SingleTextView -> SingleTextViewHolder(inflater, parent)
                RowViewType.DoubleTextView -> DateRangeViewHolder(inflater, parent)
                RowViewType.LabelWithCaret -> CaretTextViewHolder(inflater, parent)
                RowViewType.PrimaryButton -> GenericPrimaryButtonViewHolder(inflater, parent)
                RowViewType.SecondaryButton -> GenericSecondaryButtonViewHolder(inflater, parent)
                RowViewType.ExplanatoryText -> ExplanatoryTextViewHolder(inflater, parent)
                RowViewType.UserSuppliedValue -> DateRangeViewHolder(inflater, parent)
            }

            return vh
        }

        /**
         * Both checks use the same equality, so a changed row is always treated as a removal plus
         * an insertion, never as an in-place content change.
         */
        private class RowDiffCallback(
            private val oldRows: List<RowIdentifier>,
            private val newRows: List<RowIdentifier>
        ) : DiffUtil.Callback() {

            override fun getOldListSize(): Int = oldRows.size

            override fun getNewListSize(): Int = newRows.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldRows[oldItemPosition] == newRows[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldRows[oldItemPosition] == newRows[newItemPosition]
            }

        }
    }

    companion object {

        /**
         * Row building runs on Dispatchers.Default, and the result returns to the caller's
         * dispatcher, which is Main in reloadRecyclerViewData.
         */
        private suspend fun loadRows(
            detailInfo: ProviderDetailInfo,
            authViewModel: ProviderAuthViewModel,
            context: Context
        ): List<RowIdentifier> {
            // The rows come from CreateRecyclerViewDataSuspendLambda, which builds them from the
            // detail info.
            return withContext(Dispatchers.Default, CreateRecyclerViewDataSuspendLambda(detailInfo, authViewModel))
        }

        /**
         * Returns a string resource id for the primary button; deleted yields null, and the bound
         * button keeps its existing text.
         */
        fun getPrimaryButtonLabel(status: DataProviderAuthStatus): Int? = when (status) {
            DataProviderAuthStatus.active -> R.string.provider_detail_refresh_data_source
            DataProviderAuthStatus.needsVerification -> R.string.provider_detail_finish_source
            DataProviderAuthStatus.needsAuth -> R.string.provider_detail_reconnect_source
            DataProviderAuthStatus.intentionallyDisconnected -> R.string.provider_detail_reconnect_source
            DataProviderAuthStatus.deleted -> null
        }

        /**
         * needsVerification shares the disconnect label with active, although pressing it opens
         * the delete prompt rather than the disconnect dialog.
         */
        fun getSecondaryButtonLabel(status: DataProviderAuthStatus): Int? = when (status) {
            DataProviderAuthStatus.active -> R.string.provider_detail_disconnect_source
            DataProviderAuthStatus.needsVerification -> R.string.provider_detail_disconnect_source
            DataProviderAuthStatus.needsAuth -> R.string.provider_detail_remove_data
            DataProviderAuthStatus.intentionallyDisconnected -> R.string.provider_detail_remove_data
            DataProviderAuthStatus.deleted -> null
        }

        /**
         * Status text for the status row; deleted yields null, so onBindViewHolder leaves that
         * text unset.
         */
        fun getSourceStatusLabel(status: DataProviderAuthStatus): Int? = when (status) {
            DataProviderAuthStatus.active -> R.string.provider_detail_source_active
            DataProviderAuthStatus.needsVerification -> R.string.provider_detail_source_pending_verification
            DataProviderAuthStatus.needsAuth -> R.string.provider_detail_source_needs_auth
            DataProviderAuthStatus.intentionallyDisconnected -> R.string.provider_detail_source_disconnected
            DataProviderAuthStatus.deleted -> null
        }
    }
}
