/*
 * Renders a site screen by observing the site whose id comes from siteId(). It writes the site's
 * top line and remaining lines into the layout and lists the names of the site's providers. Each
 * new site value cancels the provider lookup started for the previous one and starts another, so
 * the list follows the latest site. The abstract members supply ids, the flag and the onward
 * routes, and this class itself never navigates.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.ui.util.ViewModelFactories

/**
 * Shows the site picked from the site list, its lines and the names of its providers. Subclasses
 * say where the screen's arguments and onward routes come from.
 */
abstract class SiteWithProvidersFragment : Fragment() {

    /**
     * Scoped to this fragment, so it is a separate instance from the one the site list uses.
     */
    private val siteViewModel: SiteViewModel by viewModels { ViewModelFactories.create(this) }

    abstract fun toSummaryDirections(patientSummary: PatientResourceValues, providerId: Identifier<DataProvider>): NavDirections

    abstract fun toSiteDirections(providerId: Identifier<DataProvider>): NavDirections

    abstract fun isFlagged(): Boolean

    abstract fun providerId(): Identifier<DataProvider>

    abstract fun siteId(): Identifier<Site>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_site_with_providers, container, false)
        val title = view.findViewById<TextView>(R.id.titleTextView)
        val lines = view.findViewById<TextView>(R.id.text_view)
        val providers = view.findViewById<LinearLayout>(R.id.site_providers_list)
        // Local to this view, so a recreated view starts with no job.
        var providersJob: Job? = null
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed.
        siteViewModel.observeSite(siteId()).observe(viewLifecycleOwner) { site ->
            site ?: return@observe
            title.text = site.topLine
            lines.text = listOfNotNull(site.middleLine, site.bottomLine).joinToString("\n")
            // Cancelling first keeps a slow lookup for an older site value from adding its names
            // after the newer list.
            providersJob?.cancel()
            providersJob = viewLifecycleOwner.lifecycleScope.launch {
                // Cleared inside the coroutine, just before the new names are added.
                providers.removeAllViews()
                // Adds one plain TextView per provider found; providers the repository lacks are
                // already skipped by providersOf.
                siteViewModel.providersOf(site).forEach { provider ->
                    providers.addView(TextView(requireContext()).apply { text = provider.name })
                }
            }
        }
        return view
    }
}
