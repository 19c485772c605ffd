/*
 * Shows one cloud sharing connection as a list of rows and lets the user open its shared records,
 * disconnect or reconnect. onCreateView reads the user and partner identifiers from the navigation
 * arguments, sets up the RecyclerView and asks the view model to load. onViewCreated then observes
 * the view model's detail, loading and result values. Each detail model is turned into a flat row
 * list by buildRows and handed to the adapter, and row presses come back through
 * onRowPressListener. A successful update pops this screen, while a failed one shows an error
 * dialog.
 */
package org.bralaren.android.phr.ui.cloudconnection

import org.bralaren.android.phr.widget.ActionDialog
import org.bralaren.android.phr.widget.SimpleDialog
import org.bralaren.android.phr.adapter.RowItem
import org.bralaren.android.phr.adapter.ItemViewType as ValueCarrier
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories

class CloudConnectionDetailFragment : Fragment() {

    @Keep
    enum class CloudConnectionDetailFragmentViewType(override val value: Int) : ValueCarrier {
        AppHeader(1),
        SectionTitle(2),
        UnitHeader(3),
        DataTypeRow(4),
        TextOnlyButton(5),
        RoundedButton(6);

        companion object {
            private val valueMap = entries.associateBy(CloudConnectionDetailFragmentViewType::value)
            /**
             * Looks up a view type by its integer, for example 6 gives RoundedButton; an unknown
             * value such as 0 gives null rather than throwing.
             */
            fun fromValue(value: Int) = valueMap[value]
        }
    }

    /**
     * Each row holds the data it shows plus its view type. ReconnectRow and DisconnectRow share
     * TextOnlyButton, so the view type alone cannot tell them apart; onRowPressListener uses the
     * row's class instead.
     */
    sealed class CloudConnectionDetailFragmentRowIdentifier : RowItem<CloudConnectionDetailFragmentViewType> {
        data class ConnectedAppHeader(
            val partnerIconUrl: String,
            val partnerName: String,
            val statusText: String
        ) : CloudConnectionDetailFragmentRowIdentifier() {
            override val viewType = CloudConnectionDetailFragmentViewType.AppHeader
        }

        data class UnitHeader(
            val text: String,
        ) : CloudConnectionDetailFragmentRowIdentifier() {
            override val viewType = CloudConnectionDetailFragmentViewType.UnitHeader
        }

        /**
         * isBottomOfUnit is true only for the last data type row that buildRows adds.
         */
        data class DataTypeRow(
            val iconResId: Int,
            val text: String,
            val isBottomOfUnit: Boolean,
        ) : CloudConnectionDetailFragmentRowIdentifier() {
            override val viewType = CloudConnectionDetailFragmentViewType.DataTypeRow
        }

        /**
         * The group identifier is passed on as a string when navigating to the shared records
         * screen.
         */
        data class SeeSharedRecords(
            val readDataGroupIdentifier: Identifier<*>
        ) : CloudConnectionDetailFragmentRowIdentifier() {
            override val viewType = CloudConnectionDetailFragmentViewType.RoundedButton
        }

        object ReconnectRow : CloudConnectionDetailFragmentRowIdentifier() {
            override val viewType = CloudConnectionDetailFragmentViewType.TextOnlyButton
        }

        object DisconnectRow : CloudConnectionDetailFragmentRowIdentifier() {
            override val viewType = CloudConnectionDetailFragmentViewType.TextOnlyButton
        }
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Created in setupRecyclerView; renderModel reaches it with a safe call, so rendering without
     * an adapter does nothing.
     */
    private var adapter: CloudConnectionDetailAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var progressBar: ProgressBar

    /**
     * userId and partnerId are set in onCreateView from the navigation arguments; reading them
     * earlier throws.
     */
    private lateinit var userId: Identifier<User>
    private lateinit var partnerId: Identifier<CloudSharingPartner>

    private val viewModel: CloudConnectionDetailViewModel by viewModels { ViewModelFactories.create(this) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_basic_recyclerview, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        viewManager = LinearLayoutManager(requireContext())
        progressBar = view.findViewById(R.id.progress_bar)

        // The navArgs delegate reads the fragment's arguments when args is first used, and both
        // IDs are parsed with Identifier.parse.
        val args by navArgs<CloudConnectionDetailArgs>()
        userId = Identifier.parse(args.userId)
        partnerId = Identifier.parse(args.partnerId)

        // This must come after progressBar is assigned, because setupRecyclerView shows the
        // progress bar.
        setupRecyclerView()

        // load runs on every onCreateView, so the detail is fetched again whenever the view is
        // recreated.
        viewModel.load(userId, partnerId)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are not
        // added twice when it is recreated.
        observeViewModel()
    }

    private fun observeViewModel() {
        // A null detail is ignored. The progress bar is hidden before the rows are rendered.
        viewModel.detail.observe(viewLifecycleOwner) { cloudConnectionDetailModel ->
            if (cloudConnectionDetailModel != null) {
                progressBar.visibility = View.GONE
                renderModel(cloudConnectionDetailModel)
            }
        }

        // The loading flag drives the progress bar on its own, so an update in progress shows it
        // again over rendered rows.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // A null result matches neither branch and leaves the screen as it is.
        viewModel.result.observe(viewLifecycleOwner) { result ->
            if (result?.isSuccess == true)
                findNavController().popBackStack()
            else if (result?.isFailure == true)
                showConfirmationDialog()
        }
    }

    private fun setupRecyclerView() {
        // The progress bar stays visible until the first detail arrives or the loading flag turns
        // false.
        progressBar.visibility = View.VISIBLE

        adapter = CloudConnectionDetailAdapter(requireContext(), ::onRowPressListener)
        recyclerView.apply {
            // The RecyclerView's own size does not depend on its contents, so layout is not redone
            // when rows change.
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager
            // specify an viewAdapter
            adapter = this@CloudConnectionDetailFragment.adapter
        }
    }

    /**
     * Only the shared records, disconnect and reconnect rows respond to presses. Header, unit
     * header and data type rows fall into the empty branch.
     */
    private fun onRowPressListener(row: CloudConnectionDetailFragmentRowIdentifier) {
        when (row) {
            is CloudConnectionDetailFragmentRowIdentifier.SeeSharedRecords -> {
                FragmentNavigation.navigate(
                    this, CloudConnectionDetailFragmentDirections.toSharedRecords(
                        row.readDataGroupIdentifier.toString()
                    )
                )
            }
            is CloudConnectionDetailFragmentRowIdentifier.DisconnectRow -> {
                // Skips the dialog while a load or update is in progress, so a second update
                // cannot be started.
                if (viewModel.isLoading.value != true) {
                    showDisconnectDialog()
                }
            }
            is CloudConnectionDetailFragmentRowIdentifier.ReconnectRow -> {
                if (viewModel.isLoading.value != true) {
                    // Reconnect uses the detail that is currently loaded; if none has loaded yet,
                    // nothing happens.
                    val model = viewModel.detail.value
                    model?.connection?.let { connection ->
                        viewModel.updateConnection(
                            connection,
                            active = true
                        )
                    }
                }
            }
            else -> { }
        }
    }

    private fun renderModel(
        cloudConnectionDetailModel: CloudConnectionDetailModel
    ) {
        adapter?.setRows(
            CloudConnectionDetailFragment.buildRows(cloudConnectionDetailModel, requireContext())
        )
    }

    private fun showDisconnectDialog() {
        // Without a loaded detail, no dialog is shown.
        val model = viewModel.detail.value ?: return

        val message = requireContext().getString(R.string.disconnect_detail_cloud_connection_message, model.partnerName)
        ActionDialog.Builder(requireContext())
            .setMessage(message)
            .setTitle(R.string.disconnect_detail_cloud_connection_title)
            .setPositiveButton(R.string.disconnect_detail_cloud_connection_disconnect_button) {
                // Uses the connection captured when the dialog was built, not whatever detail is
                // current when the button is pressed.
                viewModel.updateConnection(model.connection, active = false)
            }
            .setNegativeButton(R.string.cancel) {
                // Do nothing
            }
            .show()
    }

    private fun showConfirmationDialog() {
        // The dialog only informs the user. Confirming it changes nothing, and the screen stays
        // open.
        SimpleDialog.Builder(requireContext())
            .setMessage(R.string.disconnect_detail_cloud_connection_error_disconnect_failed)
            .setOnConfirm {
                // Do nothing
            }
            .show()
    }

    companion object {
        /**
         * Rows always come in this order: app header, units header, one row per data type, the
         * shared records button, then an action row that depends on the state. For example, two
         * data types on an ACTIVE connection give six rows, and only the second data type row has
         * isBottomOfUnit set.
         */
        private fun buildRows(
            cloudConnectionDetailModel: CloudConnectionDetailModel,
            context: Context
        ): List<CloudConnectionDetailFragmentRowIdentifier> {
            val rows = mutableListOf<CloudConnectionDetailFragmentRowIdentifier>()

            // App Header
            rows.add(
                CloudConnectionDetailFragmentRowIdentifier.ConnectedAppHeader(
                    cloudConnectionDetailModel.partnerIconUrl,
                    cloudConnectionDetailModel.partnerName,
                    cloudConnectionDetailModel.connection.getStatusDescription(context)
                )
            )

            // AuthorizedUnitsHeader
            rows.add(
                CloudConnectionDetailFragmentRowIdentifier.UnitHeader(
                    context.getString(R.string.detail_cloud_connection_authorized_units)
                )
            )

            // Signed units
            val sortedDataTypes = cloudConnectionDetailModel.dataTypes.sortedBy { it.resourceName }
            // Data types are sorted by ascending value. An empty set adds no data type rows, so no
            // row is marked as the bottom of the unit.
            sortedDataTypes.forEachIndexed { index, dataType ->
                val dataTypeViewType = DataTypeViewType.forDataType(dataType)
                val isLastDataType = index == sortedDataTypes.lastIndex

                rows.add(
                    CloudConnectionDetailFragmentRowIdentifier.DataTypeRow(
                        dataTypeViewType.iconResId,
                        context.getString(dataTypeViewType.titleResId),
                        isLastDataType
                    )
                )
            }

            rows.add(
                CloudConnectionDetailFragmentRowIdentifier.SeeSharedRecords(
                    cloudConnectionDetailModel.connection.readDataGroupIdentifier
                )
            )

            // ACTIVE and NEEDS_REGISTRATION offer disconnect, and EXPIRED offers reconnect. Any
            // other state gets no action row, so the list ends with the shared records button.
            when (cloudConnectionDetailModel.connection.state) {
                CloudConnectionState.ACTIVE,
                CloudConnectionState.NEEDS_REGISTRATION -> {
                    rows.add(CloudConnectionDetailFragmentRowIdentifier.DisconnectRow)
                }
                CloudConnectionState.EXPIRED -> {
                    rows.add(CloudConnectionDetailFragmentRowIdentifier.ReconnectRow)
                }
                else -> { }
            }

            return rows
        }
    }
}
