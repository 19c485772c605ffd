/*
 * Shows the account summary screen as one RecyclerView list whose rows are rebuilt from the
 * AccountSummaryInfo published by the summary view model. onCreateView asks that view model to
 * make sure summary data exists, wires the adapter, and then observes both the summary and the
 * export status. Each new summary replaces every row, and export progress toggles the progress
 * bar. Row taps come back through onRowPressListener, which dispatches by row type to navigation,
 * external intents, dialogs or view model calls. The summary view model is scoped to this
 * fragment, while the main activity and export view models are shared with the hosting activity.
 */
package org.bralaren.android.phr.ui.accountsummary

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.accountsummary.AccountSummaryInfo
import org.bralaren.android.phr.onboarding.profile.EditAccountProfileMode
import org.bralaren.android.phr.ui.accountsummary.AccountSummaryAdapter.Row
import org.bralaren.android.phr.widget.DialogView
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard
import org.bralaren.android.phr.util.AppInfoKt

class AccountSummaryFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var adapter: AccountSummaryAdapter
    private lateinit var progressBar: ProgressBar

    /**
     * Scoped to this fragment, so its state lives only as long as this screen's back stack entry.
     */
    private val summaryViewModel: AccountSummaryViewModel by viewModels {
        ViewModelFactories.create(this)
    }
    /**
     * Activity-scoped, so this instance is shared with other fragments of the same activity.
     */
    private val accountViewModel: MainActivityViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    /**
     * Activity-scoped as well, so an export started here keeps reporting its status through the
     * activity's view model.
     */
    private val exportViewModel: ExportDataViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.account_summary_fragment, container, false)

        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())

        // setUpAdapter must run before observeViewModels, because updateContent writes into the
        // lateinit adapter as soon as a summary is delivered.
        summaryViewModel.ensureSummaryInfo()
        setUpAdapter()
        observeViewModels()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the picture is fetched again whenever the user comes back to
        // this screen from another destination.
        summaryViewModel.refetchProfileImage()
    }

    private fun observeViewModels() {
        // Both observers are bound to viewLifecycleOwner, so they stop with the view and are
        // registered fresh when the view is recreated, without piling up duplicates.
        summaryViewModel.summaryInfoLiveData.observe(viewLifecycleOwner) { state -> updateContent(state)}
        // A null status counts as not running; a finished or failed export hides the progress bar.
        exportViewModel.exportStatus.observe(viewLifecycleOwner) {
            when(it) {
                ExportDataViewModel.ExportStatus.RUNNING -> setProgressVisible(true)
                ExportDataViewModel.ExportStatus.FINISHED, ExportDataViewModel.ExportStatus.ERROR -> setProgressVisible(false)
                null -> setProgressVisible(false)
                else -> { }
            }
        }
    }

    private fun updateContent(state: AccountSummaryInfo) {
        // Every summary update rebuilds the complete row list and hands all of it to the adapter;
        // nothing is patched in place.
        val rows = buildRows(state, requireContext())
        adapter.updateRows(rows)
    }

    private fun setProgressVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the bar's layout space, so showing or hiding it does
        // not shift the surrounding views.
        progressBar.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun signOut() {
        // On confirm, the handler asks accountViewModel to reload its state from a coroutine in
        // the summary scope. The negative button has a null listener, so cancelling only closes
        // the dialog.
        accountViewModel.viewModelScope.launch {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.account_summary_sign_out_prompt_title))
                .setMessage(getString(R.string.account_summary_sign_out_prompt_message))
                .setPositiveButton(R.string.account_summary_sign_out_prompt_positive_button) { _, _ ->
                    summaryViewModel.viewModelScope.launch {
                        accountViewModel.reloadState()
                    }
                }
                .setNegativeButton(R.string.account_summary_sign_out_prompt_negative_button, null)
                .show()
        }
    }

    private fun shareExportedData() {
        // The share intent comes from the export view model; the chooser with a null title lets
        // the user pick the receiving app.
        startActivity(Intent.createChooser(exportViewModel.createShareIntent(), null))
    }

    private fun setUpAdapter() {
        adapter = AccountSummaryAdapter(requireContext(), this::onRowPressListener)
        // PREVENT_WHEN_EMPTY holds back restoring the saved scroll position until the adapter has
        // rows, which means after the first summary arrives.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        // Tells RecyclerView that changes to its content do not change its own size, so row
        // updates skip a full relayout of the list's bounds.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter
    }

    private fun openUrl(url: String) {
        val uri: Uri = Uri.parse(url)
        // ACTION_VIEW leaves it to the system to choose the app that opens the URL.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    private fun onRowPressListener(row: Row) {
        summaryViewModel.viewModelScope.launch {
            // Dispatches on the row's concrete type. UnreadableDataRow and any type not listed do
            // nothing when pressed.
            when(row) {
                is Row.ExportDataRow -> exportData()
                is Row.ProviderRow -> goToProviderDetail(row.provider)
                is Row.AddSourceRow -> goToProviderList()
                is Row.SignoutFooterRow -> signOut()
                is Row.EditProfileHeaderRow -> goToEditProfile()
                is Row.UnreadableDataRow -> { }
                is Row.UpdatePasscodeRow -> goToSettings()
                is Row.BiometricSignInRow -> {
                    // isEnabled was computed in buildRows as device secure and hardware available,
                    // and isChecked mirrors isBiometricAuthEnabled. An enabled, checked row
                    // disables biometrics; an enabled, unchecked row navigates to the screen-lock
                    // confirmation.
                    if (row.isEnabled) {
                        if (row.isChecked) disableBiometrics() else enableBiometrics()
                    } else {
                        // For a disabled row, the hardware check runs first and the
                        // device-security check second, and only the dialog for the first failing
                        // check is shown. If both checks pass, the tap does nothing.
                        if (!summaryViewModel.isBiometricHardwareAvailable(requireContext())) {
                            MessageDialog.MessageDialogBuilder(requireContext()).apply {
                                setTitleResId(R.string.update_biometric_security_text_keyguard_not_secure_title)
                                setMessageResId(R.string.update_biometric_security_text_keyguard_not_secure_text)
                                createAndShow()
                            }
                        } else if (!summaryViewModel.isDeviceSecure(requireContext())) {
                            MessageDialog.MessageDialogBuilder(requireContext()).apply {
                                setTitleResId(R.string.update_biometric_security_text_no_biometrics_enrolled_title)
                                setMessageResId(R.string.update_biometric_security_text_no_biometrics_enrolled_text)
                                createAndShow()
                            }
                        }
                    }
                }
                is Row.PrivacyPolicyRow -> openUrl(row.policyUrl)
                is Row.FaqRow -> openUrl(row.faqUrl)
                is Row.TermsOfServiceRow -> openUrl(row.tosUrl)
                is Row.LicensesRow -> {
                    // The title is set through a static call before the activity starts, so the
                    // licenses screen opens with it.
                    OssLicensesMenuActivity.setActivityTitle(requireContext().getString(R.string.account_summary_licenses_title))
                    startActivity(Intent(requireContext(), OssLicensesMenuActivity::class.java))
                }
                is Row.ConnectedAppRow -> goToConnectedApp(row.connection.appId)
                is Row.DeactivatedAppRow -> goToConnectedApp(row.appId)
                is Row.DidRow -> if (row.did == null) {
                    summaryViewModel.viewModelScope.launch {
                        summaryViewModel.createDid(row.userIdentifier)
                    }
                }
                else -> { }
            }
        }
    }

    private fun buildRows(summaryInfo: AccountSummaryInfo, context: Context): List<Row> {

        val user = summaryInfo.user

        // Sections are built separately and concatenated at the end. The personal section always
        // holds these seven rows, in this order.
        val personalInfoRows = mutableListOf<Row>(
            Row.ProfilePictureRow(summaryInfo.profilePicture),
            Row.EditProfileHeaderRow(R.string.account_summary_profile_section_title, R.string.generic_edit),
            Row.LabelWithValueRow(R.string.edit_account_profile_first_name, user.givenName),
            Row.LabelWithValueRow(R.string.edit_account_profile_last_name, user.familyName),
            Row.DateDisplayRow(R.string.edit_account_profile_dob, user.dateOfBirth),
            Row.GenderDisplayRow(R.string.gender, user.gender),
            Row.ExportDataRow(R.string.export_patient_data)
        )
        if (BuildConfig.HEALTH_CARDS_ENABLED) {
            // The DID row is appended only when the HEALTH_CARDS_ENABLED build flag is set.
            personalInfoRows.add(Row.DidRow(user.identifier, summaryInfo.did))
        }

        val providerRows = mutableListOf<Row>(
            Row.SectionTitleRow(R.string.generic_sources)
        )
        // One ProviderRow per linked provider, kept in the order summaryInfo supplies them.
        providerRows.addAll(summaryInfo.linkedProviders.map {
            Row.ProviderRow(
                it.dataProvider,
                it.lastAuthLog,
                it.lastDataSyncEventIdentifier,
                it.isRefreshing
            )
        })
        // Added even when no provider is linked, so the sources section always has at least its
        // title and this row.
        providerRows.add(Row.AddSourceRow(R.string.provider_auth_add_source_title))

        val appRows = mutableListOf<Row>()
        val connections = summaryInfo.connections
        // With no connections at all, the apps section, including its title, is left out entirely.
        if (connections.isNotEmpty()) {
            appRows.add(Row.SectionTitleRow(R.string.generic_apps))
            // Existing connections go into the first list; everything else goes into the second,
            // which is then cast to Revoked.
            val (existingConnections, revokedConnections) = connections.partition { it is ConnectionType.Existing }
            appRows.addAll(
                existingConnections
                    .map { it as ConnectionType.Existing }
                    .sortedWith { x, y -> compareValues(x.firstConsent.createDate, y.firstConsent.createDate) }
                    .map {
                        val appInterfaceElements = summaryInfo.clientAppInterfaceElements[it.appId]
                        // The installed app's name is used first, falling back to the name from
                        // the interface elements; both may be null. The installed icon and the
                        // interface-elements icon are both passed to the row.
                        val clientName = AppInfoKt.getAppName(context, it.appId) ?: appInterfaceElements?.name
                        Row.ConnectedAppRow(it.conn, it.firstConsent, clientName, AppInfoKt.getAppIcon(context, it.appId), appInterfaceElements?.icon)
                    }
            )
            appRows.addAll(
                revokedConnections
                    .map { it as ConnectionType.Revoked }
                    .sortedWith { x, y -> compareValues(x.appId, y.appId) }
                    .map {
                        val appInterfaceElements = summaryInfo.clientAppInterfaceElements[it.appId]
                        val clientName = AppInfoKt.getAppName(context, it.appId) ?: appInterfaceElements?.name
                        Row.DeactivatedAppRow(it.appId, clientName, AppInfoKt.getAppIcon(context, it.appId), appInterfaceElements?.icon)
                    }
            )
        }

        val securityRows = mutableListOf<Row>()
        // The spacer goes in only when an apps section precedes it, so the sources section runs
        // straight into security when there are no apps.
        if (appRows.isNotEmpty()) securityRows.add(Row.EmptyFooterRow.INSTANCE)
        securityRows.add(
            Row.SectionTitleRow(R.string.generic_security)
        )
        // Shown only when isBiometricEnrolled is true. Its enabled flag needs both checks: for
        // example, secure device true and hardware false gives a disabled row.
        if (summaryViewModel.isBiometricEnrolled(context)) {
            securityRows.add(
                Row.BiometricSignInRow(summaryViewModel.isDeviceSecure(requireContext())
                        && summaryViewModel.isBiometricHardwareAvailable(requireContext()), summaryInfo.isBiometricAuthEnabled)
            )
        }
        // The passcode row is always present, whatever the biometric state.
        securityRows.add(Row.UpdatePasscodeRow.INSTANCE)

        val helpRows = listOf(
            Row.EmptyFooterRow.INSTANCE,
            Row.SectionTitleRow(R.string.account_summary_help_section_title),
            Row.FaqRow(context.getString(R.string.ch_faq_url)),
            Row.TermsOfServiceRow(context.getString(R.string.ch_tos_url)),
            Row.PrivacyPolicyRow(context.getString(R.string.ch_privacy_policy_url)),
            Row.LicensesRow.INSTANCE
        )

        val removeAccountRow = listOf(
            Row.SignoutFooterRow(R.string.account_summary_remove_account)
        )

        val versionString = Row.VersionLabelRow("0.4.10")

        // Final order: personal info, sources, apps, security, help, remove account, and then the
        // version label last.
        return (personalInfoRows + providerRows + appRows + securityRows + helpRows + removeAccountRow + listOf(versionString))
    }

    private fun goToProviderDetail(provider: DataProvider) {
        findNavController().navigate(
            AccountSummaryDirections.toAccountProviderDetail(
                provider.identifier.toString(),
                false
            ),
            this.defaultNavOptions
        )
    }

    private fun goToProviderList() {
        // The GATE_PROVIDER_LIST_BY_PROVIDER_ID build flag picks between the provider auth list
        // and the invitation screen; both receive false.
        val directions = if(!BuildConfig.GATE_PROVIDER_LIST_BY_PROVIDER_ID) {
            AccountSummaryDirections.toAccountProviderAuth(false)
        } else {
            AccountSummaryDirections.toProviderAuthInvitation(false)
        }
        findNavController().navigate(directions, this.defaultNavOptions)
    }

    private fun goToEditProfile() {
        findNavController().navigate(
            AccountSummaryDirections.toEditProfile(EditAccountProfileMode.EDIT),
            this.defaultNavOptions)
    }

    private fun goToSettings() {
        findNavController().navigate(
            AccountSummaryDirections.toUpdatePasscode(),
            this.defaultNavOptions)
    }

    private fun goToConnectedApp(appId: String) {
        summaryViewModel.viewModelScope.launch {
            // If the summary has not loaded yet, the value is null and the tap does nothing,
            // because the user identifier comes from the current summary.
            summaryViewModel.summaryInfoLiveData.value?.let {
                findNavController().navigate(
                    AccountSummaryDirections.toAppDetail(it.user.identifier.toString(), appId),
                    this@AccountSummaryFragment.defaultNavOptions)
            }
        }
    }

    private fun disableBiometrics() {
        summaryViewModel.viewModelScope.launch {
            // Disabling calls the view model directly, whereas enabling goes through the
            // screen-lock confirmation in enableBiometrics.
            summaryViewModel.configureBiometricAuth()
        }
    }

    private fun enableBiometrics() {
        findNavController().navigate(
            AccountSummaryDirections.toConfirmScreenLock(),
            this.defaultNavOptions
        )
    }

    private fun exportData() {
        exportViewModel.viewModelScope.launch {
            DialogView.DialogViewBuilder(requireContext()).apply {
                setTitleText(getString(R.string.account_summary_export_data_prompt_title))
                setMessageText(getText(R.string.account_summary_export_data_prompt_message))
                setPositiveButton(R.string.account_summary_export_data_prompt_positive_button) { _ ->
                    summaryViewModel.viewModelScope.launch {
                        // Runs in order inside one coroutine, so the share chooser opens only
                        // after createSourceDataExport returns. Meanwhile the exportStatus
                        // observer drives the progress bar.
                        exportViewModel.createSourceDataExport()
                        shareExportedData()
                    }
                }
                setNegativeButton(R.string.account_summary_export_data_prompt_negative_button, null)
            }.show()
        }
    }
}
