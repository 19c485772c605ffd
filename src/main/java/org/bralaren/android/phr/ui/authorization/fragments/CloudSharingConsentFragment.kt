/*
 * Shows a consent screen that asks the user to let an app share data through cloud sharing, then
 * records the answer. After the view is created, the view model loads the site named in the
 * navigation arguments, and each site data update is turned by buildRows into a fixed list of rows
 * that RowAdapter draws. Tapping Allow opens a confirm dialog; confirming calls updateConsent and
 * passes its result to handleConsentResult. That result either pops back with a success toast or
 * looks up the site on a background thread and opens the site screen. Tapping Cancel records a
 * refusal and pops back at once.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.bralaren.android.phr.ui.util.ViewModelFactories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType as ViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.ui.AppIconViewHolder
import org.bralaren.android.phr.ui.ConsentExplanationViewHolder as ConsentTextViewHolder
import org.bralaren.android.phr.ui.DataTypeViewHolder
import org.bralaren.android.phr.ui.GenericPrimaryButtonViewHolder as AcceptButtonViewHolder
import org.bralaren.android.phr.ui.GenericSecondaryButtonViewHolder as SecondaryButtonViewHolder
import org.bralaren.android.phr.ui.RoundedCornersViewHolder
import org.bralaren.android.phr.ui.TrustExplanationViewHolder
import org.bralaren.android.phr.ui.UnitHeaderViewHolder
import org.bralaren.android.phr.ui.authorization.CloudSharingConsentViewModel
import org.bralaren.android.phr.ui.authorization.SiteConsentData
import org.bralaren.android.phr.widget.ConfirmDialogView
import org.bralaren.android.phr.widget.ConfirmDialogView.DialogButton
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.ui.util.CHLoading
import timber.log.Timber

/**
 * Every lateinit view below is assigned in onCreateView, so no other method may touch them before
 * that call.
 */
class CloudSharingConsentFragment : Fragment() {

    /**
     * Returns the delegated view model, which is created on first access and then shared by every
     * caller in this fragment.
     */
    private fun getViewModel() = viewModelDelegate

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerViewAdapter: RowAdapter
    /**
     * Covers the screen while consent is being saved; both success paths hide it again before
     * leaving.
     */
    private lateinit var loadingLayer: CHLoading

    /**
     * The view model is built by the shared factory and is scoped to this fragment, so it lives
     * until the fragment is destroyed, not just its view.
     */
    private val viewModelDelegate: CloudSharingConsentViewModel by viewModels {
        ViewModelFactories.create(this)
    }

    /**
     * Bound to the view lifecycle, so updates stop when the view is destroyed. Each emission hides
     * the spinner and replaces every row; if the fragment is no longer attached to a context, the
     * rows are left as they were.
     */
    private fun observeViewModel() {
        getViewModel().siteData.observe(viewLifecycleOwner) {
            progressBar.visibility = View.GONE
            context?.let { context ->
                recyclerViewAdapter.setRowData(buildRows(context, it))
            }
        }
    }

    /**
     * Needs recyclerView and viewManager to be assigned first, and keeps the adapter so later
     * updates can reach it.
     */
    private fun setupRecyclerView() {
        val rowAdapter = RowAdapter(::onRowPressListener)
        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = rowAdapter
        recyclerViewAdapter = rowAdapter
    }

    /**
     * Row models for the consent list; each one names the view type that RowAdapter uses to pick
     * and cast its view holder.
     */
    private sealed class CloudSharingConsentRowIdentifier : RowItem<RowViewType> {
        data class AppNameIcon(
            val partnerIconUrl: String,
            val appName: String
        ): CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.AppIconRow
        }

        data class ConsentTextRow(
            val text: String
        ): CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.ConsentTextRow
        }

        data class ScopesHeader(
            val text: String
        ) : CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.UnitHeader
        }

        /**
         * isBottomOfUnit is true only for the last data type row, which gives it rounded bottom
         * corners instead of a divider.
         */
        data class DataTypeRow(
            @DrawableRes
            val iconResId: Int,

            @StringRes
            val titleResId: Int,

            val isBottomOfUnit: Boolean
        ) : CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.DataTypeRow
        }

        data class TrustExplanationRow(
            val fullString: String,
        ) : CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.TrustExplanationRow
        }

        /**
         * Carries the app name and partner id so the confirm dialog and updateConsent know which
         * partner the answer is for.
         */
        data class AcceptButtonRow(
            val appName: String,
            val partnerId: Identifier<CloudSharingPartner>
        ) : CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.PrimaryButton
        }

        data class CancelButtonRow(
            val text: String,
            val partnerId: Identifier<CloudSharingPartner>
        ) : CloudSharingConsentRowIdentifier() {
            override val viewType: RowViewType = RowViewType.SecondaryButton
        }
    }

    /**
     * The integer values are the view type ids seen by onCreateViewHolder and must stay unique,
     * because the lookup map keeps only the last entry for a repeated value.
     */
    private enum class RowViewType(override val value: Int): ViewType {
        AppIconRow(1),
        ConsentTextRow(2),
        DataTypeRow(3),
        TrustExplanationRow(4),
        PrimaryButton(5),
        SecondaryButton(6),
        UnitHeader(7);

        companion object RowViewTypeLookup {
            /**
             * Built once from all entries; fromValue returns null for an unknown id, such as 8.
             */
            private val rowTypesByValue = entries.associateBy { it.value }
            fun fromValue(value: Int) = rowTypesByValue[value]
        }
    }

    /**
     * Posts to the main thread so it can be called from the IO coroutine in loadSiteAndNavigate as
     * well as from the UI.
     */
    private fun exitAfterSuccessToast() {
        getViewModel().viewModelScope.launch(Dispatchers.Main) {
            loadingLayer.visibility = View.GONE
            Toast.makeText(
                requireContext(),
                R.string.toast_authorized_on_site_success,
                Toast.LENGTH_LONG
            ).show()
            findNavController().popBackStack()
        }
    }

    /**
     * Both the site lookup and the cloud id lookup run on the IO dispatcher; the toast and
     * navigation are then posted back to Main, because views and the nav controller must be
     * touched on the UI thread.
     */
    private fun loadSiteAndNavigate(appName: String, partnerId: Identifier<CloudSharingPartner>) {
        getViewModel().viewModelScope.launch(Dispatchers.IO) {
            val site = getViewModel().findSite(appName, partnerId)

            if (site == null) {
                //Shouldn't happen, but let's not die here
                Timber.d("Couldn't find the site for some reason, just move on")
                // With no site to open, the flow ends the same way as a plain success: a toast and
                // a pop back.
                exitAfterSuccessToast()
                return@launch
            }

            val cloudId = getViewModel().getCloudSharingIdentifier()

            // Reached only when a site was found; site.identifier and cloudId are passed as
            // strings to the site destination.
            getViewModel().viewModelScope.launch(Dispatchers.Main) {
                loadingLayer.visibility = View.GONE
                Toast.makeText(
                    requireContext(),
                    R.string.toast_reauthorized_site_success,
                    Toast.LENGTH_LONG
                ).show()
                findNavController().navigate(
                    ConsentFragmentDirections.actionConsentToSite(
                        site.identifier.toString(),
                        cloudId.toString()
                    )
                )
            }
        }
    }

    /**
     * Called by the updateConsent callback after the user confirms. A Consented result is routed
     * by the status of its provider auth log, and Dismissed simply leaves the screen.
     */
    private fun handleConsentResult(consentResult: CloudSharingConsentViewModel.ConsentResult) {
        when (consentResult) {
            is CloudSharingConsentViewModel.ConsentResult.Consented -> {
                consentResult.providerAuthLog?.let {
                    when (it.status) {
                        // A deleted authorization is set up again, so the user is sent to the site
                        // screen with the reauthorized toast rather than sent back.
                        DataProviderAuthStatus.deleted -> {
                            loadSiteAndNavigate("", it.partnerId)
                        }

                        // For these statuses the connection still exists, so the flow only shows
                        // the success toast and pops back; any other status does nothing, and the
                        // loading layer stays visible.
                        DataProviderAuthStatus.active,
                        DataProviderAuthStatus.needsAuth,
                        DataProviderAuthStatus.needsVerification,
                        DataProviderAuthStatus.intentionallyDisconnected -> {
                            exitAfterSuccessToast()
                        }
                        else -> {}
                    }
                } ?: run {
                    Timber.d("CloudSharingConsent Rejected, popping back stack")
                    loadSiteAndNavigate("", Identifier.parse(""))
                }
            }

            // Leaves without touching the loading layer or showing a toast.
            CloudSharingConsentViewModel.ConsentResult.Dismissed -> {
                Timber.d("CloudSharingConsent Rejected, popping back stack")
                findNavController().popBackStack()
            }
        }
    }

    /**
     * Builds a confirm dialog with Continue and Go back buttons; only Continue saves consent.
     */
    private fun showConfirmDialog(appName: String, partnerId: Identifier<CloudSharingPartner>) {
        val context = requireContext()
        // Declared before the buttons so their click lambdas can capture it; it is assigned by
        // show(), which runs before any button can be clicked.
        var materialDialog: AlertDialog? = null
        val materialDialogBuilder = MaterialAlertDialogBuilder(context)

        val primaryButton = DialogButton(getString(R.string.onboard_ehr_dialog_button_titles_continue)) { _ ->
            loadingLayer.message = getString(R.string.cloud_consent_loading_message, appName)
            loadingLayer.visibility = View.VISIBLE
            // Passes true to grant consent; the result comes back later through the callback,
            // while the dialog is dismissed at once and the loading layer stays up.
            getViewModel().updateConsent(partnerId, true) { cloudSharingConsent ->
                handleConsentResult(cloudSharingConsent)
            }
            materialDialog?.dismiss()
        }

        // Only closes the dialog, leaving the consent screen unchanged.
        val secondaryButton = DialogButton(getString(R.string.onboard_ehr_dialog_button_titles_go_back)) { _ ->
            materialDialog?.dismiss()
        }

        val contentView = ConfirmDialogView(
            context = context,
            title = getString(R.string.cloud_consent_dialog_title),
            subtitle = null,
            bodyText = getString(R.string.cloud_consent_dialog_body_text, appName),
            listView = null,
            primaryButton = primaryButton,
            separator = null,
            tertiaryButton = null,
            secondaryButton = secondaryButton,
            footerView = null
        )

        materialDialogBuilder.setView(contentView)
        materialDialog = materialDialogBuilder.show()
    }

    /**
     * Only the two button rows react to presses; every other row type is ignored.
     */
    private fun onRowPressListener(row: CloudSharingConsentRowIdentifier) {
        when(row) {
            is CloudSharingConsentRowIdentifier.AcceptButtonRow -> {
                showConfirmDialog(row.appName, row.partnerId)
            }

            is CloudSharingConsentRowIdentifier.CancelButtonRow -> {
                // Records the refusal with an empty callback and pops back right away, without
                // waiting for the update to finish.
                getViewModel().updateConsent(row.partnerId, false) { _ -> }
                findNavController().popBackStack()
            }

            else -> {}
        }
    }

    /**
     * Forwards both button clicks to the fragment's listener, so the adapter itself holds no
     * fragment state.
     */
    private class RowAdapter(
        private val onRowPressListener: (row: CloudSharingConsentRowIdentifier) -> Unit
    ) : BaseRecyclerAdapter<RowViewType, CloudSharingConsentRowIdentifier>() {

        private fun onAcceptClick(row: CloudSharingConsentRowIdentifier, view: View) {
            onRowPressListener(row)
        }

        private fun onCancelClick(row: CloudSharingConsentRowIdentifier, view: View) {
            onRowPressListener(row)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A position outside the list binds nothing. Each holder cast below depends on
            // onCreateViewHolder having made the matching holder type.
            val row = rows.getOrNull(position) ?: return

            when (row) {
                is CloudSharingConsentRowIdentifier.AppNameIcon -> {
                    (holder as AppIconViewHolder).apply {
                        appNameTextView.text = row.appName

                        // The icon loads asynchronously into the view. The transparent placeholder
                        // and error drawables leave an empty icon area while loading or when the
                        // URL fails.
                        val imageLoader = Coil.imageLoader(iconImageView.context)

                        val request = ImageRequest.Builder(iconImageView.context)
                            .data(row.partnerIconUrl)
                            .target(iconImageView)
                            .placeholder(ColorDrawable(Color.TRANSPARENT))
                            .error(ColorDrawable(Color.TRANSPARENT))
                            .build()

                        imageLoader.enqueue(request)
                    }
                }

                is CloudSharingConsentRowIdentifier.ConsentTextRow -> {
                    (holder as ConsentTextViewHolder).apply {
                        textView.text = row.text
                    }
                }

                is CloudSharingConsentRowIdentifier.ScopesHeader -> {
                    (holder as UnitHeaderViewHolder).apply {
                        textView.text = row.text
                    }
                }

                is CloudSharingConsentRowIdentifier.DataTypeRow -> {
                    (holder as DataTypeViewHolder).apply {
                        iconImageView.setImageResource(row.iconResId)
                        titleTextView.setText(row.titleResId)

                        // Set on every bind because holders are recycled: a holder last used for
                        // the bottom row must get its divider and square corners back.
                        if(row.isBottomOfUnit){
                            rounding = RoundedCornersViewHolder.Rounding.Bottom
                            isDividerVisible = false
                        } else {
                            rounding = RoundedCornersViewHolder.Rounding.None
                            isDividerVisible = true
                        }

                        divider.visibility = if (isDividerVisible) View.VISIBLE else View.GONE
                    }
                }

                is CloudSharingConsentRowIdentifier.TrustExplanationRow -> {
                    (holder as TrustExplanationViewHolder).apply {
                        textView.text = row.fullString
                    }
                }

                is CloudSharingConsentRowIdentifier.AcceptButtonRow -> {
                    (holder as AcceptButtonViewHolder).apply {
                        // The label comes from a fixed string resource, not from the row, so the
                        // row's appName is used only when it is clicked.
                        button.text = holder.itemView.context.getString(R.string.ehr_detail_consent_allow)
                        button.setOnClickListener {
                            onAcceptClick(row, it)
                        }
                    }
                }

                is CloudSharingConsentRowIdentifier.CancelButtonRow -> {
                    (holder as SecondaryButtonViewHolder).apply {
                        button.text = row.text
                        button.setOnClickListener {
                            onCancelClick(row, it)
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Maps the integer view type back to RowViewType and throws for an id that no entry
            // has.
            val rowViewType = RowViewType.fromValue(viewType) ?: throw IllegalArgumentException("Unrecognized view type")
            val inflater = LayoutInflater.from(parent.context)

            return when (rowViewType) {
                RowViewType.AppIconRow -> {
                    AppIconViewHolder(inflater, parent)
                }

                RowViewType.ConsentTextRow -> {
                    ConsentTextViewHolder(inflater, parent)
                }

                RowViewType.DataTypeRow -> {
                    DataTypeViewHolder(inflater, parent)
                }

                RowViewType.TrustExplanationRow -> {
                    TrustExplanationViewHolder(inflater, parent)
                }

                RowViewType.PrimaryButton -> {
                    AcceptButtonViewHolder(inflater, parent)
                }

                RowViewType.SecondaryButton -> {
                    SecondaryButtonViewHolder(inflater, parent)
                }

                RowViewType.UnitHeader -> {
                    UnitHeaderViewHolder(inflater, parent)
                }
            }
        }
    }

    companion object {
        /**
         * Rows are added in a fixed order: app icon, consent text, scopes header, one row per
         * scope sorted by data type, trust explanation, Allow, Cancel. With no scopes, the header
         * is still added but no data type rows follow it.
         */
        private fun buildRows(context: Context, data: SiteConsentData): List<CloudSharingConsentRowIdentifier> {
            val rows = mutableListOf<CloudSharingConsentRowIdentifier>()

            rows.add(
                CloudSharingConsentRowIdentifier.AppNameIcon(data.iconUrl, data.appName)
            )

            // A description that is empty or only whitespace is replaced by the generic consent
            // sentence with the app name filled in.
            val consentText = data.description.ifBlank {
                context.getString(R.string.site_consent_description, data.appName)
            }

            rows.add(CloudSharingConsentRowIdentifier.ConsentTextRow(consentText))
            rows.add(CloudSharingConsentRowIdentifier.ScopesHeader(context.getString(R.string.site_consent_scopes_header)))

            // sortedWith is stable, so scopes whose data types have equal sort keys keep their
            // original order.
            val scopes = data.scopes.sortedWith(ScopeComparator())

            rows.addAll(
                scopes.mapIndexed { i, scope ->
                    val isLast = scopes.size - 1 == i
                    val dataTypeViewType = DataTypeViewType.forDataType(scope.dataType)
                    val titleResId = getTitleResIdFor(scope.dataType)

                    CloudSharingConsentRowIdentifier.DataTypeRow(dataTypeViewType.iconResId, titleResId, isLast)
                }
            )

            rows.add(
                CloudSharingConsentRowIdentifier.TrustExplanationRow(context.getString(R.string.site_consent_explanation, data.appName))
            )

            rows.add(CloudSharingConsentRowIdentifier.AcceptButtonRow(data.appName, data.partnerId))
            rows.add(CloudSharingConsentRowIdentifier.CancelButtonRow(context.getString(R.string.action_cancel), data.partnerId))

            return rows
        }

        /**
         * Three specific types get wording written for this consent screen; every other type falls
         * back to the title used by DataTypeViewType.
         */
        private fun getTitleResIdFor(dataType: DataType) = when(dataType) {
            is DataType.OMHealthResource.BloodGlucose -> R.string.site_consent_blood_glucose
            is DataType.OMHealthResource.HeartRate -> R.string.site_consent_heart_rate
            is DataType.OMHealthResource.BloodPressure -> R.string.site_consent_blood_pressure
            else -> DataTypeViewType.forDataType(dataType).titleResId
        }

        // Orders scopes by the sort key of their data type
        private class ScopeComparator : Comparator<Scope> {
            /**
             * compareValues orders the two sort keys by their natural ordering.
             */
            override fun compare(o1: Scope, o2: Scope): Int {
                return compareValues(o1.dataType.sortKey(), o2.dataType.sortKey())
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Builds the view and assigns every lateinit field; setupRecyclerView must run after
        // recyclerView and viewManager are set.
        val view = inflater.inflate(R.layout.fragment_cloud_sharing_consent, container, false)
        loadingLayer = view.findViewById(R.id.loading)

        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)

        setupRecyclerView()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // load runs before observing; siteData is LiveData, so a value already set is still
        // delivered once the observer is added.
        val navArgs: ConsentFragmentArgs by navArgs()
        getViewModel().load(navArgs.siteId)
        observeViewModel()
    }
}
