/*
 * Checks that the select-provider screen lists the providers synced from the support backend's
 * directory and narrows them by the search text. Two providers are put in the directory and synced
 * into the app's repository before the activity starts. The test then goes from welcome through
 * the provider-auth beginning screen to the selection screen. The queries check a partial,
 * case-insensitive match and the no-match row.
 */
package org.bralaren.android.phr.ui.provider

import android.view.View
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.navHost
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.settle
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.supportbackend.SupportBackendServer.Directory
import java.util.Date

/** Find a provider: the select-provider screen lists the directory the app synced and filters it as the user types. */
@RunWith(RobolectricTestRunner::class)
class SelectProviderScreenTest {
    @Before
    fun fresh() {
        // Each test starts from a fresh install with one user created; the test then waits for the
        // welcome destination.
        Screens.freshInstall()
        Screens.createUser("Ada")
    }

    /**
     * The number is appended to the identifier and to the endpoint path, so 11 and 12 give two
     * distinct providers.
     */
    private fun provider(id: Int, name: String) = providerJson("00000000-0000-0000-0000-0000000001$id", name, "https://fhir.example/$id", "SS2")

    @Test
    fun providersFromTheDirectoryAreListedAndFilteredByTypedText() {
        TestBackend.server.put(Directory.PROVIDERS, provider(11, "Northside Clinic")).put(Directory.PROVIDERS, provider(12, "Harbor Hospital"))
        // The sync use case runs directly off the main thread with the current date and time, so
        // the repository holds both providers before any screen reads it.
        TestBackend.runOffMain { SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis()) }

        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        // next_action is navigated by the controller rather than by a button.
        activity.navHost(R.id.onboarding_fragment)!!.navController.navigate(R.id.next_action)
        activity.await { activity.onboardingAt() == R.id.provider_auth_beginning_dest }
        val addSource = activity.onboardingScreen().requireView().findViewById<View>(R.id.positive_button)
        // Add is pressed only once its click listener is set.
        settle { addSource.hasOnClickListeners() }
        addSource.performClick()
        activity.await { activity.onboardingAt() == R.id.select_provider_dest }

        val screen = activity.onboardingScreen().requireView()
        val list = screen.findViewById<RecyclerView>(R.id.provider_recycler_view)
        activity.await { Screens.texts(list).containsAll(listOf("Northside Clinic", "Harbor Hospital")) }
        // setQuery with false does not submit, so the list filters while typing; lower-case harb
        // still matches Harbor Hospital.
        screen.findViewById<SearchView>(R.id.search_view).setQuery("harb", false)
        activity.await { Screens.texts(list).let { "Harbor Hospital" in it && "Northside Clinic" !in it } }
        // Text that no provider's name holds leaves only the row that offers to ask for the provider by e-mail.
        screen.findViewById<SearchView>(R.id.search_view).setQuery("zzq", false)
        activity.await { Screens.texts(list) == listOf(app.getString(R.string.select_provider_none_found_by_name_email_prompt)) }
    }
}
