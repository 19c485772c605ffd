/*
 * Shows the detail screen for one requested scope: a data-type header, an explanation row, then
 * one row per code the scope allows. onCreateView parses the scope from the navigation arguments,
 * wires the RecyclerView to its adapter, and starts observing the consent LiveData of the
 * activity-shared AuthorizationViewModel. On each emission, updateUI builds the rows on
 * Dispatchers.Default and hands them to the adapter on the main thread. Each row class carries an
 * enum view type whose int value the adapter turns back into a view holder. recyclerView and
 * viewManager must be set before setUpRecyclerView, and scope before observeConsent, because the
 * observer reads scope.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScopeAllowedCode
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.ui.ScopingByCodesCodeExplanationViewHolder
import org.bralaren.android.phr.ui.ScopingByCodesDataTypeViewHolder
import org.bralaren.android.phr.ui.ScopingByCodesExplanationViewHolder
import org.bralaren.android.phr.adapter.BaseRecyclerAdapter
import org.bralaren.android.phr.adapter.ItemViewType
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.ui.authorization.AuthorizationViewModel
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.util.ScopeCodesKt
import org.bralaren.android.phr.ui.util.ViewModelFactories

class ScopingByCodesDetailFragment : Fragment() {
    /**
     * Scoped to the activity, so this fragment reads the same consent state as the other
     * authorization screens in that activity.
     */
    private val viewModel: AuthorizationViewModel by activityViewModels { ViewModelFactories.create(this) }

    /**
     * Both are assigned in onCreateView before the observer is registered; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var scope: Scope
    private lateinit var scopeDisplayName: String

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerViewAdapter: ScopingByCodesDetailAdapter

    /**
     * A snapshot of everything createRecyclerViewData needs, so the row build does not touch
     * fragment fields while running off the main thread.
     */
    private data class ScopingByCodesDetailDataModel(
        val requestedScope: Scope,
        val displayTitle: String,
        val dataSharingMode: DataSharingMode,
        val codesWithDescriptions: List<PermissionScopeAllowedCode>
    )

    private fun observeConsent(){
        /**
         * Tied to viewLifecycleOwner, so the observer is removed with the view, and each emission
         * rebuilds the whole row list. Codes are pooled from every permission scope of the client
         * app. A null anywhere in the chain gives an empty list, and rows then fall back to
         * default descriptions.
         */
        viewModel.consentLiveData.observe(viewLifecycleOwner){ gc ->
            val codes = gc.clientAppWithScopes?.clientApplication?.permissionScopes?.flatMap { scope ->
                        scope.allowed_fhir_codes ?: emptyList()
                    } ?: emptyList()

            updateUI(
                ScopingByCodesDetailDataModel(
                    this.scope,
                    this.scopeDisplayName,
                    gc.dataSharingMode,
                    codes))
        }
    }

    /**
     * viewManager must already be assigned, since the apply block reads the lateinit field.
     */
    private fun setUpRecyclerView(){
        this.recyclerViewAdapter = ScopingByCodesDetailAdapter(
            this::onRowPressListener
        )

        this.recyclerView.apply {
            setHasFixedSize(true)

            layoutManager = viewManager

            adapter = recyclerViewAdapter
        }

    }

    private fun onRowPressListener(row: ScopingByCodesDetailRowIdentifier){

    }

    private fun updateUI(dataModel: ScopingByCodesDetailDataModel){
        // This runs in the view lifecycle's scope, so destroying this view cancels it. The
        // context is read once, while the fragment is attached.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main){
            // Read on the main thread and captured by the lambda below, which then runs on
            // Dispatchers.Default inside createRecyclerViewData.
            val context = requireContext()
            val recyclerViewData = createRecyclerViewData(
                context,
                dataModel,
                { code -> viewModel.getSystemDisplayName(context, code)}
            )

            // Runs back on the main thread after withContext returns, so the adapter is updated
            // off the background dispatcher.
            this@ScopingByCodesDetailFragment.recyclerViewAdapter.setRowData(recyclerViewData)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.scoping_by_codes_detail_fragment, container, false)
        this.recyclerView = rootView.findViewById(R.id.recycler_view)
        this.viewManager = LinearLayoutManager(requireContext())

        // The navArgs delegate reads the fragment's arguments bundle lazily on first access.
        val arguments: ScopingByCodesDetailFragmentArgs by navArgs()

        // A null result from fromJson ends view creation with an exception. The let block returns
        // Unit, so the throw is reached only on that null.
        Scope.fromJson(arguments.scopeJson)?.let {
            this.scope = it
            this.scopeDisplayName = arguments.title
        } ?: throw Exception("Unable to serialize JSON")

        // Sets up the adapter before observing, so updateUI never sees an uninitialized
        // recyclerViewAdapter.
        this.setUpRecyclerView()

        this.observeConsent()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each subclass fixes its viewType, which pairs a row with the holder built in
     * onCreateViewHolder.
     */
    sealed class ScopingByCodesDetailRowIdentifier : RowItem<ScopingByCodesDetailViewType> {
        data class DataTypeIconRow(val iconResId: Int, val title: String): ScopingByCodesDetailRowIdentifier() {
            override val viewType: ScopingByCodesDetailViewType = ScopingByCodesDetailViewType.DataTypeIconRow
        }

        /**
         * A singleton with no data; binding only makes links in its text view clickable.
         */
        object ExplanationRow: ScopingByCodesDetailRowIdentifier(){
            override val viewType: ScopingByCodesDetailViewType = ScopingByCodesDetailViewType.ScopingByCodesExplanation
        }

        /**
         * bottomBorderVisible is false for the last code row, so the list ends without a trailing
         * divider.
         */
        data class Code(val codeString: String, val description: String, val bottomBorderVisible: Boolean): ScopingByCodesDetailRowIdentifier() {
            override val viewType: ScopingByCodesDetailViewType = ScopingByCodesDetailViewType.Code
        }
    }

    /** Enum representing all the types of rows in the recyclerview */
    enum class ScopingByCodesDetailViewType(private val intValue: Int) : ItemViewType {
        /**
         * These ints are the raw view types RecyclerView passes to onCreateViewHolder, so they
         * must stay distinct: associateBy keeps only the last entry for a repeated key.
         */
        DataTypeIconRow(1),
        ScopingByCodesExplanation(2),
        Code(3);

        override val value: Int get() = this.intValue

        /**
         * valueMap is built once, and fromValue returns null for any int not listed, for example
         * 4.
         */
        companion object View {
            private val valueMap = ScopingByCodesDetailViewType.values().associateBy(ScopingByCodesDetailViewType::value)
            fun fromValue(i: Int) = valueMap[i]
        }
    }

    private class ScopingByCodesDetailAdapter(onRowPressListener: (ScopingByCodesDetailRowIdentifier) -> Unit):
        BaseRecyclerAdapter<ScopingByCodesDetailViewType, ScopingByCodesDetailRowIdentifier>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // getOrNull makes an out-of-range position bind nothing. Each cast holds only if the
            // holder was created for this row's view type; a mismatch throws ClassCastException.
            this.rows.getOrNull(position)?.let { element ->
                when (element){
                    is ScopingByCodesDetailRowIdentifier.DataTypeIconRow -> {
                        holder as ScopingByCodesDataTypeViewHolder

                        holder.iconImageView.setImageResource(
                            element.iconResId
                        )

                        holder.titleTextView.text =
                            element.title

                    }

                    is ScopingByCodesDetailRowIdentifier.ExplanationRow -> {
                        holder as ScopingByCodesExplanationViewHolder

                        // LinkMovementMethod lets link spans in the text respond to taps.
                        holder.textView.movementMethod = LinkMovementMethod.getInstance()
                    }

                    is ScopingByCodesDetailRowIdentifier.Code -> {
                        holder as ScopingByCodesCodeExplanationViewHolder

                        holder.codeTextView.text = element.codeString

                        holder.descriptionTextView.text = element.description

                        holder.setBottomBorderVisible(element.bottomBorderVisible)
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // An int that maps to no enum entry is a programming error and throws rather than
            // creating a blank holder.
            val viewTypeEnum = ScopingByCodesDetailViewType.View.fromValue(
                viewType
            ) ?: throw IllegalArgumentException(
                "Unrecognized view type"
            )

            // when over the enum is exhaustive, so adding an entry forces a new holder branch
            // here.
            return when(viewTypeEnum){
                ScopingByCodesDetailViewType.DataTypeIconRow -> {
                    val inflater = LayoutInflater.from(parent.context)

                    ScopingByCodesDataTypeViewHolder(inflater, parent)
                }
                ScopingByCodesDetailViewType.ScopingByCodesExplanation -> {
                    val inflater = LayoutInflater.from(parent.context)

                    ScopingByCodesExplanationViewHolder(inflater, parent)
                }
                ScopingByCodesDetailViewType.Code -> {
                    val inflater = LayoutInflater.from(parent.context)

                    ScopingByCodesCodeExplanationViewHolder(inflater, parent)
                }
            }

        }
    }

    companion object {
        // Helper function to build rows off the UI thread
        private suspend fun createRecyclerViewData(context: Context, data: ScopingByCodesDetailDataModel, displaySystem: (String) -> String): List<ScopingByCodesDetailRowIdentifier> {
            // The work runs on Dispatchers.Default, including the displaySystem and getString
            // calls.
            return withContext(Dispatchers.Default) {
                val scopingByCodesDetailRows = mutableListOf<ScopingByCodesDetailRowIdentifier>()

                // The header icon comes from the scope's data type; the title comes from the
                // navigation arguments.
                val dataTypeDataModel = DataTypeViewType.fromDataType(
                    data.requestedScope.dataType
                )

                scopingByCodesDetailRows.add(
                    ScopingByCodesDetailRowIdentifier.DataTypeIconRow(
                        dataTypeDataModel.iconResId,
                        data.displayTitle
                    )
                )

                // Add the instructional text
                scopingByCodesDetailRows.add(
                    ScopingByCodesDetailRowIdentifier.ExplanationRow
                )

                // Since we know what all the app requested codes to be are, build a lookup
                // So we can get the description provided by the app, if given
                val systemToCodeMap = data.codesWithDescriptions.associateBy(
                    { Pair(it.system, it.code) }
                )

                // These codes define which Code rows appear. A code supplied by the app but absent
                // here produces no row.
                val requestedDataTypeCodes = ScopeCodesKt.getAllowedCodes(data.requestedScope)

                scopingByCodesDetailRows.addAll(
                    requestedDataTypeCodes.map { fhirCode ->
                        val keyPair = Pair(fhirCode.system, fhirCode.code)

                        // Called once per code, with no caching, so a system shared by several
                        // codes is resolved repeatedly.
                        val codesSystemDisplayName = displaySystem(fhirCode.system)

                        val foundCode = systemToCodeMap[keyPair]

                        // With an app description for (system, "123") that text is shown;
                        // otherwise a default sentence is formatted from the system's display name
                        // and "123".
                        val foundCodeDescription = foundCode?.description
                            ?: context.getString(R.string.scoping_by_codes_code_system_default_description, codesSystemDisplayName, fhirCode.code)

                        val codeString = context.getString(R.string.scoping_by_codes_code_system_value_format, codesSystemDisplayName, fhirCode.code)
                        val row = ScopingByCodesDetailRowIdentifier.Code(
                            codeString = codeString,
                            description = foundCodeDescription,
                            bottomBorderVisible = fhirCode != requestedDataTypeCodes.last()
                        )
                        row
                    }
                )

                scopingByCodesDetailRows
            }
        }
    }
}
