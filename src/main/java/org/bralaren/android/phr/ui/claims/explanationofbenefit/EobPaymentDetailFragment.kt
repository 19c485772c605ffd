/*
 * Shows the detail of one explanation-of-benefit payment. The payment id from the navigation
 * arguments becomes an Identifier and is passed to the view model to load. Each state the view
 * model publishes is drawn by setState: while loading, only the progress bar shows; once loaded,
 * the loaded-data group shows the last-updated text and one EobSection per payment section.
 */
package org.bralaren.android.phr.ui.claims.explanationofbenefit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.ui.claims.ui.EobSection
import org.bralaren.android.phr.ui.util.ViewModelFactories

class EobPaymentDetailFragment : Fragment() {

    private val viewModel: PaymentDetailViewModel by viewModels { ViewModelFactories.create(this) }
    private lateinit var layoutManager: RecyclerView.LayoutManager

    //UI elements
    private lateinit var progressBar: ProgressBar
    private lateinit var loadedDataGroup: Group
    private lateinit var lastUpdated: TextView
    private lateinit var linearLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_eob_payment_detail, container, false)
        layoutManager = LinearLayoutManager(requireContext())
        val args: PaymentDetailFragmentArgs by navArgs()
        // The raw paymentId argument is converted before loading, and load runs each time the view
        // is created.
        val identifier = Identifier.parse<EncryptedFHIRRRecord>(args.paymentId)
        viewModel.load(requireContext(), identifier)

        // This is registered before the views are looked up. That order works because the observer
        // only gets values once viewLifecycleOwner is started, which is after the lateinit views
        // are set. A null state throws here.
        viewModel.state.observe(viewLifecycleOwner) { setState(it!!) }

        progressBar = view.findViewById(R.id.eob_payment_detail_progress_bar)
        loadedDataGroup = view.findViewById(R.id.eob_payment_details_data_load_group)
        lastUpdated = view.findViewById(R.id.eob_payment_details_last_updated)
        linearLayout = view.findViewById(R.id.eob_payment_details_linear_layout)

        return view
    }

    private fun setState(model: PaymentDetailState){
        if(model.isLoading) {
            progressBar.visibility = View.VISIBLE
            loadedDataGroup.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            loadedDataGroup.visibility = View.VISIBLE
            // A state that is not loading must carry a payment, or this throws.
            val payment = model.payment!!
            lastUpdated.text = payment.header.lastUpdated
            val sections = payment.sections
            linearLayout.removeAllViews()
            // Each section becomes its own EobSection, added to the linear layout in list order.
            sections.forEach {
                val eobSection = EobSection(requireContext())
                eobSection.setSection(it)
                linearLayout.addView(eobSection)
            }
        }
    }
}
