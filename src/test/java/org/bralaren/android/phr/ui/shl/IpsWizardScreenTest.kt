/*
 * Runs the IPS generation wizard on its own inside a bare AppCompatActivity, against a local
 * link-store server. The server starts with the test instance, and its URL is set under
 * ServiceLocatorImpl.IPS_STORE_URL_PROPERTY; @After closes it and clears the property. The test
 * steps through the explanation, type selection and configuration pages by their buttons, then
 * waits for the IpsCreated app event. It reads the saved link back from the repository, opens it
 * with its passcode and checks the IPS bundle inside.
 */
package org.bralaren.android.phr.ui.shl

import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import ca.uhn.fhir.context.FhirContext
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.events.AppEvent
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.openLink
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.type
import org.bralaren.android.phr.ui.healthcard.scan.ValidatorResult
import org.bralaren.android.phr.ui.shl.ipsgeneration.ConfigurationFragment
import org.bralaren.android.phr.ui.shl.ipsgeneration.ExplanationPageFragment
import org.bralaren.android.phr.ui.shl.ipsgeneration.ResourceTypeSelectFragment
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Composition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.shl.ShlServer

/**
 * The IPS wizard, hosted in an activity since no screen of the first commit leads to it: its
 * pages, stepped through by their buttons, turn the user's synced records into a SMART Health Link
 * in the wallet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class IpsWizardScreenTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * JUnit 4 makes a new instance for every test method, so each test gets its own server and
     * property value.
     */
    private val store = ShlServer.start().also { System.setProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY, it.baseUrl()) }

    @After
    fun stop() {
        store.close()
        System.clearProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY)
    }

    /**
     * Waits for a shown child fragment of type T, asserting settle's result so a page that never
     * appears fails here. single() also fails if two such fragments exist.
     */
    private inline fun <reified T : Fragment> Fragment.page(): T {
        assertTrue(settle { childFragmentManager.fragments.any { it is T && it.view?.isShown == true } })
        return childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    @Test
    fun thePagesTakeTheChosenTypesTitleAndPasscodeToALinkInTheWallet() {
        // An authorized user whose synced records hold one Condition, c1, for Patient/pat-1.
        val user = ProviderStandIns.authorizedUser(app, """{"resourceType":"Condition","id":"c1","subject":{"reference":"Patient/pat-1"},
            "code":{"coding":[{"system":"http://snomed.info/sct","code":"c1","display":"Condition c1"}]},"recordedDate":"2020-01-01"}""")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val wizard = IPSGenerationFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, wizard).commitNow()
        // The bare activity has no nav graph, so a NavController is attached to the wizard's view
        // for Navigation lookups from inside it.
        Navigation.setViewNavController(wizard.requireView(), NavController(activity))

        wizard.page<ExplanationPageFragment>().click(R.id.ips_next_button)
        val types = wizard.page<ResourceTypeSelectFragment>()
        val boxes = types.requireView().findViewById<LinearLayout>(R.id.ips_resource_types)
        (0 until boxes.childCount).map { boxes.getChildAt(it) as CheckBox }.filter { it.text != "Conditions" }.forEach { it.isChecked = false }
        types.click(R.id.ips_apply_button)
        val configure = wizard.page<ConfigurationFragment>()
        configure.type(R.id.ips_title, "For my doctor")
        configure.type(R.id.ips_passcode, "1234")
        // The passcode 1234 set here is the one openLink uses below to decrypt the link.
        configure.type(R.id.ips_expiry_days, "2")
        configure.click(R.id.ips_generate_button)

        // Waits on the activity-scoped PhrViewModel for the IpsCreated event before reading
        // storage.
        ViewModelProvider(activity, activity.getVmFactory())[PhrViewModel::class.java].appEvents.awaitValue { it == AppEvent.IpsCreated }
        val cards = app.healthCardsDataSourceRepository
        // Exactly one IPS-typed card must exist for the user; single() fails on none or several.
        val link = TestBackend.runOffMain { cards.getHealthCardsByTypes(user, listOf(SHLType.IPS.typeString)).map { cards.getHealthCard(user, it)!!.second } }.single()
        assertEquals("For my doctor", link.title)
        // The cast to Accepted fails the test if the link is rejected. The manifest JSON is then
        // parsed as an R4 Bundle.
        val ips = FhirContext.forR4Cached().newJsonParser().parseResource(Bundle::class.java, ((openLink(link.smartHealthLink, "1234") as ValidatorResult.Accepted).contents as HealthCardContents.FHIR)
            .decryptedSMARTHealthLinkCompletedPayload.manifestJsonObject.toString())
        // The bundle's first entry is the Composition. Its Problem List section must reference
        // only the Condition made above.
        assertEquals(listOf("Condition/c1"), (ips.entryFirstRep.resource as Composition).section.single { it.title == "Problem List" }.entry.map { it.reference })
    }
}
