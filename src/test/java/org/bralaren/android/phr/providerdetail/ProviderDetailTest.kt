/*
 * Drives ProviderDetailViewModel, and in one test the provider detail screen, for a user already
 * authorized through ProviderStandIns. Refreshing queues a unique FetchWorker, and the records it
 * stores are checked by resource id. Deleting provider data empties them, and disconnecting drops
 * the auth state and logs it. The detail's last auth log is read from providerDetailLiveData.
 * Records are compared as sets of id parts, so their order does not matter.
 */
package org.bralaren.android.phr.providerdetail

import android.app.Activity
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.condition
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.provider.ProviderDetailViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.datafetch.FetchManagerFactory
import org.bralaren.android.phr.worker.datafetch.FetchWorker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** Provider detail, through ProviderDetailViewModel as AppViewModelFactory builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ProviderDetailTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    /**
     * Loads each stored record's resource and keeps its id part. A record whose resource is null
     * is skipped, so the set holds only resources that load.
     */
    private suspend fun stored(userId: Identifier<User>) = app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId)
        .mapNotNull { app.fhirRecordsDataSourceRepository.getResource(userId, it)?.idElement?.idPart }.toSet()

    /**
     * initialize starts loading this provider. awaitValue with a predicate that is always true
     * returns at the first value, so the model is loaded by the time this returns.
     */
    private fun ProviderDetailViewModel.loaded() = apply { initialize(providerId); providerDetailLiveData.awaitValue { true } }

    @Test
    fun refreshQueuesTheProvidersFetchAndDeletingItsDataDropsItsRecords() {
        // The driver is kept so the fetch work can be run by hand with runWork.
        val driver = TestBackend.startTestWorkManager()
        val userId = ProviderStandIns.authorizedUser(app, condition("c1", "2022-01-01"), host = false)
        // The fetch manager captures WorkManager when built: build it on the test one.
        ServiceLocatorImpl.instance.setDataFetchWorker(FetchManagerFactory(15L).create(app, app.smartDataProviderRepository, app.logRepository))
        val model = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory().create(ProviderDetailViewModel::class.java).loaded()
        // c2 reaches the server only after the user is authorized and the model loaded, so only
        // the refresh below can store it.
        ProviderStandIns.r4.put(condition("c2", "2022-01-01"))

        model.forceFetch(userId, providerId)

        // The refresh is found by its unique work name for this provider and user. first() takes
        // the work entry under that name.
        val fetch = WorkManager.getInstance(app).getWorkInfosForUniqueWork(FetchWorker.buildWorkName(providerId, userId)).get().first().id
        // runWork runs that work and polls the stored records until c2 is among them. The expected
        // set is the Patient, c1 and c2.
        assertEquals(setOf("pat-1", "c1", "c2"), TestBackend.runWork(driver, fetch) { stored(userId).takeIf { "c2" in it } })

        // Deleting the provider's data must remove every record it brought, the Patient included.
        TestBackend.runOffMain { model.deleteProviderData() }

        assertEquals(emptySet<String>(), TestBackend.runOffMain { stored(userId) })
    }

    @Test
    fun anAuthorizedProviderShowsItsLastAuthAndDisconnectingDropsTheGrant() {
        // With onboarding and fetching both off, the user has only the grant and the log its
        // authorization wrote.
        val userId = ProviderStandIns.authorizedUser(app, onboard = false, fetch = false)
        val model = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory().create(ProviderDetailViewModel::class.java).loaded()

        // Right after authorization, the detail's last log is needsVerification, as a fresh grant
        // leaves it.
        assertEquals(DataProviderAuthStatus.needsVerification, model.providerDetailLiveData.value!!.lastAuthLog?.authStatus)

        TestBackend.runOffMain { model.disconnectProvider() }

        // Disconnecting removes the saved auth state and appends an intentionallyDisconnected log,
        // which is the last one observed.
        assertEquals(null, TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) })
        assertEquals(DataProviderAuthStatus.intentionallyDisconnected,
            TestBackend.runOffMain { app.logRepository.observeProviderAuthLogs(userId).first() }.last().authStatus)
    }

    @Test
    @Config(qualifiers = "h2500dp") // the account tab's provider rows lie below its profile
    fun disconnectingWithTheDeleteBoxTickedThenUntickedKeepsTheRecords() {
        Screens.freshInstall()
        // The user is onboarded so the dashboard can open, and the server holds the Condition c1
        // beside the Patient.
        val userId = ProviderStandIns.authorizedUser(app, condition("c1", "2022-01-01"), onboard = true, fetch = false, host = false)
        // The user has finished connecting the provider.
        TestBackend.runOffMain { app.logRepository.saveProviderAuthLog(ProviderAuthLog(providerId, userId, Date(), DataProviderAuthStatus.active, "success", null)) }
        val activity = ProviderStandIns.unlockedDashboard(app, userId)
        ProviderStandIns.sync(app, userId)
        val detail = ProviderStandIns.openDetail(activity)
        val row = { label: Int -> detail.findViewById<RecyclerView>(R.id.recycler_view).children.firstOrNull { app.getString(label) in Screens.texts(it) } }
        // The refresh row shows the detail has built its rows. The disconnect row is then looked
        // up in the same list.
        activity.await { row(R.string.provider_detail_refresh_data_source) != null }

        row(R.string.provider_detail_disconnect_source)!!.findViewById<View>(R.id.button).performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Two clicks tick the delete box and then untick it, leaving it as it was when the dialog
        // opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.check_box).run { performClick(); performClick() }
        // Confirming disconnects with the delete box unticked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()

        // The wait ends once the auth state is gone. The records must still be there afterwards.
        activity.await { TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) } == null }
        assertEquals(setOf("pat-1", "c1"), TestBackend.runOffMain { stored(userId) })
    }
}
