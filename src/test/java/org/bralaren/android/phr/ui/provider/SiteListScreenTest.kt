package org.bralaren.android.phr.ui.provider

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.supportbackend.SupportBackendServer.Directory

/**
 * Find a site: the wallet's add-card screen opens the site directory, searched page by page as the user
 * types; a picked site opens with its providers.
 */
@RunWith(RobolectricTestRunner::class)
class SiteListScreenTest {

    private fun site(n: Int, name: String, provider: String) = """
        {"identifier":"00000000-0000-0000-0000-0000000002${"%02d".format(n)}","providers":[$provider],
         "created_date_time":"2021-01-01T00:00:00Z","modified_date_time":"2021-02-01T00:00:00Z",
         "top_line":"$name","middle_line":"Main Street $n","search_metadata":["clinic"],"authentication_allowed":true}""".trimIndent()

    @Test
    fun typedTextListsTheMatchingSitesOverTwoPagesAndAPickedSiteOpensWithItsProviders() {
        Screens.onboarded("Ada", "246801")
        val provider = providerJson("00000000-0000-0000-0000-000000000111", "Harbor Health FHIR", "https://fhir.example/11", "SS2")
        (1..25).forEach { TestBackend.server.put(Directory.SITES, site(it, "Harbor Clinic $it", provider)) }
        TestBackend.server.put(Directory.SITES, site(26, "Northside Hospital", provider))

        val activity = Screens.addCardScreen()
        Screens.dashboardScreen(activity).requireView().findViewById<View>(R.id.addFromProviderItem).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.site_list_dest }

        val screen = Screens.dashboardScreen(activity).requireView()
        val list = screen.findViewById<RecyclerView>(R.id.providerRecyclerView)
        val search = screen.findViewById<SearchView>(R.id.searchView)
        // Text that no site holds leaves only the row that offers to ask for the site by e-mail.
        search.setQuery("zzq", false)
        activity.await { screen.findViewById<View>(R.id.siteListNoneFoundItem).visibility == View.VISIBLE && list.visibility == View.GONE }
        search.setQuery("harbor", false)
        // A page holds 20 sites: the 25 that match come in two.
        activity.await { list.adapter!!.itemCount == 25 && "Harbor Clinic 1" in Screens.texts(list) && "Northside Hospital" !in Screens.texts(list) }

        list.getChildAt(0).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.site_with_providers_dest }
        val detail = Screens.dashboardScreen(activity).requireView()
        activity.await { Screens.texts(detail).containsAll(listOf("Harbor Clinic 1", "Main Street 1", "Harbor Health FHIR")) }
    }
}
