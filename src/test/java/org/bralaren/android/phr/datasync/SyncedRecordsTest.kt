/*
 * Runs one provider's fetch chain against a local R4 FHIR server and checks what the records
 * repository holds afterwards. Before each test, authorized() resets the repository, loads the
 * server with a patient and two conditions, and creates an onboarded user who has finished
 * authorization, so each test body starts with nothing fetched. sync() runs the fetch, insertion
 * and completion workers in turn and requires the last of them to succeed. userSees() reads
 * through the user's own read group, while storedAt() counts what was stored for one fetch time in
 * any group. The entered-in-error test relies on the gap between the two.
 */
package org.bralaren.android.phr.datasync

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.contentprovider.exportrecords.ExportRecordsContentProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.accountsummary.ExportDataViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncWorker
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.hl7.fhir.r4.model.Condition

/**
 * A provider's records after the fetch chain has stored them: a record fetched
 * again unchanged, one entered in error, and the export of the user's records.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class SyncedRecordsTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric built for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private val records get() = app.fhirRecordsDataSourceRepository
    /**
     * Set in authorized() before every test body; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userId: Identifier<User>

    /**
     * Builds a Condition about pat-1 whose id also serves as its code. Tests pass display to make
     * a new version of the same record, and status to mark it entered in error.
     */
    private fun condition(id: String, display: String = "Condition $id", status: String = "confirmed") = """{"resourceType":"Condition","id":"$id",
        "subject":{"reference":"Patient/pat-1"},"recordedDate":"2021-01-01","code":{"coding":[{"system":"http://snomed.info/sct","code":"$id","display":"$display"}]},
        "verificationStatus":{"coding":[{"system":"http://terminology.hl7.org/CodeSystem/condition-ver-status","code":"$status"}]}}"""

    @Before
    fun authorized() {
        // The host starts and the repository is reset before the server is filled. clear() drops
        // any resources an earlier test put.
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // The patient plus c1 and c2 are the three resources that every count of 3 below refers
        // to.
        ProviderStandIns.r4.clear().put("""{"resourceType":"Patient","id":"pat-1","name":[{"family":"Lovelace","given":["Ada"]}]}""")
            .put(condition("c1")).put(condition("c2"))
        userId = ProviderStandIns.providerAndUser(app, onboard = true)
        ProviderStandIns.auth.signIn("pat-1")
        // getOrThrow makes any failure of the authorization flow fail setup before a test body
        // runs.
        ProviderStandIns.authorize(app, userId).second.getOrThrow()
    }

    /**
     * Only the last result is compared. The chain stops at the first worker that does not succeed,
     * so a failure at any step becomes the last element and fails this assertion.
     */
    private fun sync() = assertEquals(ListenableWorker.Result.success(), ProviderStandIns.sync(app, userId).last())

    /** The provider ids of the user's records (those the user's own read group sees). */
    private fun userSees() = TestBackend.runOffMain { records.getRecordIdentifiers(userId).map { records.getResource(userId, it)!!.idElement.idPart } }.toSet()

    /** The fetch time of the user's only sync event so far. */
    private fun firstFetch() = TestBackend.runOffMain { records.getSyncEvents(userId).first().single().identifier.fetchedTime }

    /** The records stored (in any read group) for the user from the provider at this fetch time. */
    private fun storedAt(fetched: java.util.Date) = TestBackend.runOffMain { app.dataGroupRepository.getRecordIdentifiers(userId, providerId, fetched) }.size

    @Test
    fun aRecordFetchedAgainUnchangedIsNotStoredAgain() {
        sync()
        // Must be read between the two syncs: firstFetch() calls single() on the sync events,
        // which throws once there is more than one.
        val fetched = firstFetch()
        sync()

        // Counts what was stored with the first fetch's time, checked after the second fetch has
        // run.
        assertEquals(3, storedAt(fetched))
        assertEquals(setOf("pat-1", "c1", "c2"), userSees())
    }

    @Test
    fun aRecordChangedOnTheServerIsShownInItsNewVersion() {
        sync()
        ProviderStandIns.r4.put(condition("c2", display = "Changed"))
        sync()
        // The read-group sync the app runs after syncs (SyncCoordinator.runReadSyncs), without its five-minute wait.
        val readSync = ReadDataGroupSyncWorker.createRequest(1, 0L).workSpec.input
        // Runs off the main thread and blocks on startWork().get(), so the read sync has finished
        // before the assertions below.
        assertEquals(ListenableWorker.Result.success(), TestBackend.runOffMain { TestListenableWorkerBuilder.from(app, ReadDataGroupSyncWorker::class.java).setInputData(readSync).build().startWork().get() })

        assertEquals(setOf("pat-1", "c1", "c2"), userSees())
        // Selects c2 by its provider id among the visible conditions; single fails if both the old
        // and the new version are visible.
        val c2 = TestBackend.runOffMain { records.getRecordIdentifiers(userId).mapNotNull { records.getResource(userId, it) as? Condition }.single { it.idElement.idPart == "c2" } }
        assertEquals("Changed", c2.code.codingFirstRep.display)
    }

    @Test
    fun aRecordEnteredInErrorIsStoredButKeptFromTheUsersRecords() {
        // Replaces c1 on the server before the first sync, so the only version ever fetched is the
        // entered-in-error one.
        ProviderStandIns.r4.put(condition("c1", status = "entered-in-error"))
        sync()

        assertEquals(setOf("pat-1", "c2"), userSees())
        // All three resources, c1 included, are still stored with that fetch's time, even though
        // c1 is missing from the user's view.
        assertEquals(3, storedAt(firstFetch()))
    }

    @Test
    fun theExportHoldsOneEntryPerRecordAndIsSharedWithAReadGrant() {
        sync()
        // A bare Activity is enough to reach the app's view model factory.
        val model = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory().create(ExportDataViewModel::class.java)
        TestBackend.runOffMain { model.createSourceDataExport() }
        // awaitValue waits until the status leaves RUNNING; comparing with FINISHED then separates
        // success from any other end state.
        assertEquals(ExportDataViewModel.ExportStatus.FINISHED, model.exportStatus.awaitValue { it != ExportDataViewModel.ExportStatus.RUNNING })

        val share = model.createShareIntent()
        // Masks out the other flags so only the read-grant bit is checked.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Installs the content provider under its authority so the shared URI can be opened
        // through contentResolver below.
        TestBackend.installProvider(ExportRecordsContentProvider::class.java, "org.bralaren.android.phr.exportrecordsprovider")
        // Reads only the entry names; generateSequence stops at the first null nextEntry.
        val names = ZipInputStream(app.contentResolver.openInputStream(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!).use { zip ->
            generateSequence { zip.nextEntry?.name }.toList()
        }
        // Builds the expected names from each stored record's FHIR type and its identifier.
        // Sorting both lists makes the comparison ignore entry order.
        val stored = TestBackend.runOffMain { records.getRecordIdentifiers(userId).map { "${records.getResource(userId, it)!!.fhirType()}-$it.json" } }
        assertEquals(stored.sorted(), names.sorted())
    }
}
