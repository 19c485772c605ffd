/*
 * Checks the developer option that imports test data sources from a JSON file, with the repository
 * reset before each test. import() hosts the fragment in a bare activity and taps its open button.
 * It answers the document picker intent the fragment started with a temp file's URI, then returns
 * the toast text that reports the outcome. listed() reads the provider names and type strings from
 * the first value of observeDataProviders(). The tests cover a repeated import that keeps the same
 * identifiers, and bad files that leave the list empty.
 */
package org.bralaren.android.phr.ui.developeroptions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Developer option: a JSON file of test data sources, picked in the document picker, is imported
 * into the provider directory and listed with the providers.
 */
@RunWith(RobolectricTestRunner::class)
class ImportTestDataSourceTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private val repository get() = app.smartDataProviderRepository

    @Before
    fun fresh() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
    }

    /**
     * The version is passed through as written, so tests can use accepted and unknown values.
     */
    private fun entry(name: String, version: String) =
        """{"baseUrl":"https://fhir.example/$name","clientId":"c-$name","name":"$name","scope":"launch/patient","fhirVersion":"$version"}"""

    /** Picks the file in the screen's document picker and returns the toast that tells how the import went. */
    private fun import(json: String): String {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = ImportTestDataSourceFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // Reset so the toast waited for below is this import's own.
        ShadowToast.reset()
        screen.click(R.id.open_file_button)
        // The intent the fragment started for a result when its open button was tapped.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        val file = File.createTempFile("sources", ".json").apply { writeText(json); deleteOnExit() }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(settle { ShadowToast.getLatestToast() != null })
        return ShadowToast.getTextOfLatestToast()
    }

    private fun listed() = TestBackend.runOffMain { repository.observeDataProviders().first() }
        .map { it.name to it.providerTypeString }.toSet()

    @Test
    fun importedSourcesAreListedWithTheProvidersAndAnImportAgainReplacesThem() {
        val file = "[${entry("Sandbox A", "DSTU2")},${entry("Sandbox B", "r4")}]"
        assertEquals(app.getString(R.string.import_test_item_success_plural, "2"), import(file))
        // DSTU2 is listed as LD2 and r4 as LD4.
        assertEquals(setOf("Sandbox A" to "LD2", "Sandbox B" to "LD4"), listed())

        val ids = TestBackend.runOffMain { repository.getAllDataProviders() }.map { it.identifier }.toSet()
        assertEquals(app.getString(R.string.import_test_item_success_plural, "2"), import(file))
        // Importing the same file again leaves the same set of identifiers.
        assertEquals(ids, TestBackend.runOffMain { repository.getAllDataProviders() }.map { it.identifier }.toSet())
    }

    @Test
    fun aMalformedFileOrAnUnknownFhirVersionImportsNothing() {
        // An entry without clientId fails, and the toast names the missing field.
        assertTrue(import("""[{"baseUrl":"https://fhir.example/x","name":"No client"}]""").contains("clientId"))
        // One entry with an unknown version fails the whole file, so the valid Sandbox A is not
        // listed either.
        assertEquals("Unsupported FHIR version STU3 of Sandbox C", import("[${entry("Sandbox A", "DSTU2")},${entry("Sandbox C", "STU3")}]"))
        assertEquals(emptySet<Pair<String, String>>(), listed())
    }
}
