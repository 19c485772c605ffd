/*
 * Shows one coverage record. onCreateView takes the record identifier from the navigation
 * arguments and asks the view model to load it. It subscribes render to the view model's state,
 * then binds the views and the feedback callback. render switches between the progress bar and the
 * loaded-data group on the loading flag, fills the header and the first two sections, and wires
 * the FHIR data link once the state carries a user identifier. recordIdentifier is set in
 * onCreateView and read later by render's click handler.
 */
package org.bralaren.android.phr.ui.claims.coverage

import org.bralaren.android.phr.ui.util.EmailFeedbackHelper
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories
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
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.ui.resource.ResourceDetailFragmentClaimsBrowserDirections
import org.bralaren.android.phr.ui.claims.ui.BetaSection
import org.bralaren.android.phr.ui.claims.ui.CoverageSection

class CoverageFragment : Fragment() {

    companion object

    /**
     * Built lazily through the shared factory and scoped to this fragment, so it outlives view
     * re-creation.
     */
    private val viewModel: CoverageViewModel by viewModels { ViewModelFactories.create(this) }
    private lateinit var progressBar: ProgressBar
    private lateinit var aboutMyPlan: CoverageSection
    private lateinit var memberInfo: CoverageSection
    private lateinit var coverageName: TextView
    private lateinit var lastUpdated: TextView
    private lateinit var showFhirData: LinearLayout
    private lateinit var loadedDataGroup: Group
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Parsed once per view creation and captured by the FHIR link listener built in render.
     */
    private lateinit var recordIdentifier: Identifier<EncryptedFHIRRRecord>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_coverage, container, false)
        layoutManager = LinearLayoutManager(requireContext())
        val args: CoverageFragmentArgs by navArgs()
        recordIdentifier = Identifier.parse(args.recordId)

        // The observer is tied to viewLifecycleOwner, which is not started inside onCreateView, so
        // render cannot run before the lateinit views below are assigned.
        viewModel.load(requireContext(), recordIdentifier)
        viewModel.state.observe(viewLifecycleOwner, Observer { model -> render(model) })

        progressBar = view.findViewById(R.id.coverage_loading)
        aboutMyPlan = view.findViewById(R.id.coverage_section_insurance)
        memberInfo = view.findViewById(R.id.coverage_section_coverage)
        loadedDataGroup = view.findViewById(R.id.group2)
        coverageName = view.findViewById(R.id.coverage_name)
        lastUpdated = view.findViewById(R.id.coverage_last_updated)
        showFhirData = view.findViewById(R.id.coverage_show_fhir_data)
        // Sends feedback from this fragment, using the recipient and subject taken from string
        // resources.
        view.findViewById<BetaSection>(R.id.beta_section).setOnEmailFeedbackClicked {
            EmailFeedbackHelper.send(
                this,
                requireContext().getString(R.string.feedback_email_recipient),
                requireContext().getString(R.string.beta_section_email_feedback_subject)
            )
        }

        return view
    }

    private fun render(state: CoverageState) {
        if (state.isLoading) {
            progressBar.visibility = View.VISIBLE
            loadedDataGroup.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            loadedDataGroup.visibility = View.VISIBLE

            // Any state that is not loading must carry coverage; a null here throws.
            val coverage = state.coverage!!

            coverageName.text = coverage.header.coverageName
            lastUpdated.text = coverage.header.lastUpdated

            // Sections are matched by position: index 0 fills the plan section and index 1 the
            // member section. With only one section, neither view is updated, so both keep
            // whatever they showed before.
            if (coverage.sections.size >= 2) {
                aboutMyPlan.setData(coverage.sections[0])
                memberInfo.setData(coverage.sections[1])
            }

            // set the onclick to open the fhir browser
            val coverageId = state.user?.identifier
            // Without an identifier no listener is attached, so the link gets none from this
            // state.
            if (coverageId != null) {
                // Each render with an identifier replaces the previous listener, so a tap uses the
                // latest identifier.
                showFhirData.setOnClickListener {
                    FragmentNavigation.navigate(
                        this,
                        ResourceDetailFragmentClaimsBrowserDirections.actionResourceDetailDestToClaimsBrowserFhirSourceDataDest(
                            recordIdentifier.toString(),
                            coverageId.toString(),
                            false
                        )
                    )
                }
            }
        }
    }
}
