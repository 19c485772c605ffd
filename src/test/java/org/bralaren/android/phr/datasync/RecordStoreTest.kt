/*
 * Checks where a provider sync stores the user's records. A sync run while the app is locked still
 * stores records, and they decrypt once the passcode unlocks the app. A connected app with a READ
 * scope on immunizations gets immunization records in its read data group and no conditions. The
 * same records come back through a signed content provider query.
 */
package org.bralaren.android.phr.datasync

import androidx.work.ListenableWorker
import kotlinx.coroutines.flow.first
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.condition
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.service.interapp.CallingApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Where a provider's sync stores the user's records: a run while the app is locked stores with the
 * read groups' public keys alone, and a connected app's read data group gets the records
 * of its scopes and no others.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class RecordStoreTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    /**
     * An Immunization with the given id that belongs to pat-1 and carries CVX code 208.
     */
    private fun immunization(id: String) = """{"resourceType":"Immunization","id":"$id","status":"completed","patient":{"reference":"Patient/pat-1"},
        "vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"208","display":"COVID-19 vaccine"}]},"occurrenceDateTime":"2021-03-01"}"""

    @Test
    fun recordsSyncedWhileLockedAreTheUsersOnceUnlocked() {
        val userId = ProviderStandIns.authorizedUser(app, condition("c1", "2020-01-01"), fetch = false)
        // The screen is locked before the sync, so every worker runs while locked.
        app.screenLockRepository.lock()

        val results = ProviderStandIns.sync(app, userId)
        // The second worker must succeed even while locked.
        assertTrue("$results", results[1] is ListenableWorker.Result.Success)

        TestBackend.runOffMain { app.screenLockRepository.unlockWithPasscode("135792".toCharArray()) }
        val stored = TestBackend.runOffMain {
            app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId)
                .mapNotNull { app.fhirRecordsDataSourceRepository.getResource(userId, it)?.idElement?.idPart }
        }
        // Only after unlocking can the stored patient and condition be decrypted back to their
        // ids.
        assertEquals(setOf("pat-1", "c1"), stored.toSet())
    }

    /** Records synced before the app connects (copied into its new group) and after (written to it). */
    @Test
    fun aConnectedAppsReadGroupHoldsOnlyTheRecordsOfItsScopes() {
        val userId = ProviderStandIns.authorizedUser(app, immunization("im-1"), condition("c1", "2020-01-01"))
        TestBackend.runOffMain { app.component.masterKeyProvider(app).initialize() }
        // The only scope is READ on immunizations, so conditions must stay out of this app's
        // group.
        val caller = CallingApp(app).apply { register(); connect(setOf(Scope(DataType.ClinicalResource.ImmunizationsResource, Scope.Access.READ, null))) }
        // im-2 and c2 are added on the provider only after the app connects, so they arrive by the
        // sync that follows.
        ProviderStandIns.r4.put(immunization("im-2")).put(condition("c2", "2021-01-01"))
        ProviderStandIns.sync(app, userId)

        val group = TestBackend.runOffMain { app.interappRepository.findConnection(caller.appId, userId)!!.readDataGroupIdentifier }
        // Record counts of every sync event on the read group are summed per type. im-1 and im-2
        // give Immunizations 2, and no Conditions entry appears.
        val counts = TestBackend.runOffMain { app.dataGroupRepository.getDataSyncEvents(group).first() }
            .flatMap { it.recordCountsByType.entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.sum() }
        assertEquals(mapOf(FHIRRecordType.Immunizations to 2), counts)

        // The immunization query URI is signed with the caller's token, as the content provider
        // requires.
        val uri = caller.signedToken(caller.dataQuery(DataType.ClinicalResource.ImmunizationsResource))
        val read = TestBackend.runOffMain {
            app.contentResolver.query(uri, null, null, null, null)!!.use { rows ->
                // The response log read every row; across processes the app would get a fresh cursor.
                rows.moveToPosition(-1)
                // Each row's identifier column is read until moveToNext fails, then resolved
                // through the repository to its FHIR resource id.
                generateSequence { rows.takeIf { it.moveToNext() }?.getString(rows.getColumnIndex("identifier")) }.toList()
            }.map { app.fhirRecordsDataSourceRepository.getResource(userId, Identifier.parse(it))!!.idElement.idPart }
        }
        // Both the immunization copied at connect time and the one synced afterwards are returned.
        assertEquals(setOf("im-1", "im-2"), read.toSet())
    }
}
