/*
 * Loads one patient and four records into a DSTU2 FHIR server. It registers one provider per
 * vendor type in the test backend's directory, all pointing at that server, then authorizes and
 * syncs each provider in turn for one onboarded user. For each type it takes the record ids the
 * sync added to the user's store and decrypts them to FHIR ids. The resulting map must equal
 * expected, so a vendor type whose queries reach more or fewer resource types fails the
 * comparison.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import androidx.work.ListenableWorker
import ca.uhn.fhir.context.FhirVersionEnum
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.provider.FhirServer
import stubs.supportbackend.SupportBackendServer.Directory

/**
 * Fetch queries of the DSTU2 vendor variants: a provider's type chooses its query provider
 * and the record types it searches, so one server's records reach the store as far as that
 * vendor's queries reach.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class VendorQueriesTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Procedure, DiagnosticReport and Observation share this subject, so all of them point at
     * pat-1, the patient signed in below; the Condition uses its DSTU2 patient field instead.
     */
    private val subject = """"subject":{"reference":"Patient/pat-1"}"""
    /**
     * Builds a CodeableConcept with one coding whose display repeats the code.
     */
    private fun code(system: String, code: String) = """{"coding":[{"system":"$system","code":"$code","display":"$code"}]}"""

    @Test
    fun eachVendorStoresTheRecordTypesItsQueriesSearch() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        val dstu2 = FhirServer.start(FhirVersionEnum.DSTU2_HL7ORG, ProviderStandIns.auth)
            .put("""{"resourceType":"Patient","id":"pat-1","identifier":[{"system":"urn:mrn","value":"1"}],"name":[{"family":["Lovelace"],"given":["Ada"]}],"gender":"female"}""")
            .put("""{"resourceType":"Condition","id":"cond","patient":{"reference":"Patient/pat-1"},"code":${code("http://snomed.info/sct", "44054006")},
                "verificationStatus":"confirmed","clinicalStatus":"active","dateRecorded":"2019-05-01"}""")
            .put("""{"resourceType":"Procedure","id":"proc",$subject,"status":"completed","code":${code("http://snomed.info/sct", "80146002")},"performedDateTime":"2019-05-02"}""")
            .put("""{"resourceType":"DiagnosticReport","id":"report",$subject,"status":"final","code":${code("http://loinc.org", "58410-2")},
                "effectiveDateTime":"2019-05-03","issued":"2019-05-03T10:00:00Z","performer":{"display":"Lab"}}""")
            .put("""{"resourceType":"Observation","id":"lab",$subject,"status":"final","category":${code("http://hl7.org/fhir/observation-category", "laboratory")},
                "code":${code("http://loinc.org", "718-7")},"effectiveDateTime":"2019-05-03","valueQuantity":{"value":13.5,"unit":"g/dL"}}""")
        // Every type keeps pat-1. CS2 keeps all four records, OE2_NO_PROCEDURE loses proc,
        // GEN_LAB_DSTU2 also loses cond, and LC2 keeps only the report.
        val expected = mapOf(
            "CS2" to setOf("pat-1", "cond", "proc", "report", "lab"),
            "OE2_NO_PROCEDURE" to setOf("pat-1", "cond", "report", "lab"),
            "GEN_LAB_DSTU2" to setOf("pat-1", "report", "lab"),
            "LC2" to setOf("pat-1", "report"),
        )

        // withIndex follows the map's insertion order, so CS2 gets an id ending 2000,
        // OE2_NO_PROCEDURE 2001, GEN_LAB_DSTU2 2002 and LC2 2003. An eleventh type would append
        // "10" and make the last group one digit too long.
        val providers = expected.keys.withIndex().associate { (index, type) -> type to Identifier.parse<DataProvider>("00000000-0000-0000-0000-00000000020$index") }
        providers.forEach { (type, id) -> TestBackend.server.put(Directory.PROVIDERS, providerJson("$id", type, dstu2.baseUrl(), type, "phr-app", "launch/patient patient/*.read offline_access")) }
        // The user is onboarded once, against the CS2 provider; the other providers are only
        // authorized inside the loop.
        val userId = ProviderStandIns.providerAndUser(app, onboard = true, fhir = dstu2, type = "CS2", provider = providers.getValue("CS2"))
        ProviderStandIns.auth.signIn("pat-1")

        val records = app.fhirRecordsDataSourceRepository
        // All providers share one user, so the store grows across iterations. Taking before for
        // each provider and subtracting it leaves only the ids that provider's sync added.
        val stored = providers.entries.associate { (type, provider) ->
            ProviderStandIns.authorize(app, userId, provider).second.getOrThrow()
            val before = TestBackend.runOffMain { records.getRecordIdentifiers(userId) }
            // The type is the assertion message, naming the vendor whose sync did not end in
            // success; last() takes the final worker result.
            assertEquals(type, ListenableWorker.Result.success(), ProviderStandIns.sync(app, userId, provider).last())
            // decryptResource is expected to give a resource for every new id; idPart drops the
            // resource type, leaving ids such as pat-1.
            type to TestBackend.runOffMain { (records.getRecordIdentifiers(userId) - before.toSet()).map { records.decryptResource(userId, it)!!.idElement.idPart }.toSet() }
        }
        assertEquals(expected, stored)
    }
}
