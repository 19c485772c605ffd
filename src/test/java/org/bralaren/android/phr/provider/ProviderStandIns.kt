package org.bralaren.android.phr.provider

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import ca.uhn.fhir.context.FhirVersionEnum
import com.instacart.library.truetime.TrueTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationManagementActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.idleUntil
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.auth.ProviderAuthRedirectReceiverIntentService
import org.bralaren.android.phr.data.user.PrivacyPolicyConsent
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.datafetch.CompletionWorker
import org.bralaren.android.phr.worker.datafetch.FetchWorker
import org.bralaren.android.phr.worker.datafetch.InsertionWorker
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.provider.FhirServer
import stubs.provider.SmartAuthServer
import stubs.supportbackend.SupportBackendServer.Directory
import java.io.IOException
import java.util.Date

/**
 * A health provider on this machine (SMART authorization and an R4 FHIR server, stubs/provider),
 * listed in the support backend's directory, and the user's part in authorizing it.
 */
object ProviderStandIns {
    val auth: SmartAuthServer by lazy { SmartAuthServer.start() }
    val r4: FhirServer by lazy { FhirServer.start(FhirVersionEnum.R4, auth) }
    val providerId: Identifier<DataProvider> = Identifier.parse("00000000-0000-0000-0000-0000000000f4")

    const val PATIENT = """{"resourceType":"Patient","id":"pat-1","name":[{"family":"Lovelace","given":["Ada"]}]}"""

    /** A condition of the patient, recorded on the day [recorded] when it is given. */
    fun condition(id: String, recorded: String?) = """{"resourceType":"Condition","id":"$id","subject":{"reference":"Patient/pat-1"},
        "code":{"coding":[{"system":"http://snomed.info/sct","code":"$id","display":"Condition $id"}]}${recorded?.let { ",\"recordedDate\":\"$it\"" } ?: ""}}"""

    /**
     * A fresh app (the host started unless [host] is false) whose user (onboarded when [onboard]) has authorized the R4
     * provider, which serves the patient and [records] in pages of [pageSize]; the records fetched when [fetch].
     */
    fun authorizedUser(app: PHRApplication, vararg records: String, pageSize: Int = 50, onboard: Boolean = true, fetch: Boolean = true, host: Boolean = true): Identifier<User> {
        if (host) TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        r4.clear().setPageSize(pageSize).put(PATIENT)
        records.forEach { r4.put(it) }
        val userId = providerAndUser(app, onboard)
        auth.signIn("pat-1")
        authorize(app, userId).second.getOrThrow()
        if (fetch) sync(app, userId)
        return userId
    }

    /** The provider (by default the R4 one) synced into the app from the directory, a user of the app (one who has onboarded when [onboard]), and a trusted clock. */
    fun providerAndUser(app: PHRApplication, onboard: Boolean = false, fhir: FhirServer = r4, type: String = "SS4", provider: Identifier<DataProvider> = providerId): Identifier<User> {
        if (!TrueTime.isInitialized()) TestBackend.resetTrustedClock()
        TestBackend.server.setDeviceGenuine(true)
        TestBackend.server.setPageSize(50)
        TestBackend.server.put(Directory.PROVIDERS, providerJson("$provider", "Loopback $type", fhir.baseUrl(), type, "phr-app", "launch/patient patient/*.read offline_access"))
        TestBackend.runOffMain { SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis()) }
        val user = User(Identifier.createRandom(), "Ada", "Lovelace", null, null, Date(), null, true, true)
        if (onboard) onboardUser(app, user) else TestBackend.runOffMain { app.userRepository.insertUser(user) }
        return user.identifier
    }

    /**
     * Runs the app's authorization of the provider (ProviderAuthViewModel, as its screen does) with
     * the test as the user in the browser: it opens the authorize page, follows the redirect back
     * into AppAuth, whose completion intent starts ProviderAuthRedirectReceiverIntentService.
     */
    fun authorize(app: PHRApplication, userId: Identifier<User>, provider: Identifier<DataProvider> = providerId): Pair<ProviderAuthViewModel, Result<Boolean>> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        installBrowser(app)
        val model = activity.getVmFactory().create(ProviderAuthViewModel::class.java)
        model.start(userId, provider)
        idleUntil { model.canAuthorize.value == true }
        if (model.canAuthorize.value != true) return model to Result.failure(model.authError.value ?: IllegalStateException("No request"))
        val result = GlobalScope.async(Dispatchers.IO) { runCatching { model.performAuthorizationRequest(activity) } }
        var management: Intent? = null
        idleUntil { result.isCompleted || shadowOf(activity).nextStartedActivity?.also { management = it } != null }
        management?.let { signInInBrowser(app, it) }
        idleUntil { result.isCompleted }
        return model to runBlocking { result.await() }
    }

    /** A browser on the device that opens the provider's authorize page. */
    fun installBrowser(app: PHRApplication) = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(auth.authorizeUrl())),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "stand.in.browser"; name = "Browser" } })

    /**
     * The user in the browser that AppAuth's [started] activity opens: the authorize page redirects back
     * into AppAuth, whose completion intent starts ProviderAuthRedirectReceiverIntentService.
     */
    fun signInInBrowser(app: PHRApplication, started: Intent) {
        val appAuth = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, started).create().resume()
        val page = shadowOf(appAuth.get()).nextStartedActivity.data.toString()
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().use { it.header("Location") }
            ?: throw IOException("The authorize page did not redirect")
        appAuth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, Uri.parse(redirect))).resume()
        Robolectric.buildIntentService(ProviderAuthRedirectReceiverIntentService::class.java, shadowOf(app).nextStartedService)
            .create().handleIntent()
    }

    /** One run of the provider's fetch chain (fetch, insertion, completion workers), each fed the last one's output. */
    fun sync(app: PHRApplication, userId: Identifier<User>, provider: Identifier<DataProvider> = providerId): List<ListenableWorker.Result> {
        val results = mutableListOf(work<FetchWorker>(app, FetchWorker.buildRequest(provider, userId).workSpec.input))
        for (next in listOf(InsertionWorker::class.java, CompletionWorker::class.java)) {
            val last = results.last() as? ListenableWorker.Result.Success ?: break
            results += work(app, next, last.outputData)
        }
        return results
    }

    /** [userId], who onboarded in [providerAndUser] (passcode 135792), consented to the privacy policy; the app locked. */
    fun consentedAndLocked(app: PHRApplication, userId: Identifier<User>) {
        TestBackend.runOffMain { app.privacyPolicyConsentDao.insert(PrivacyPolicyConsent(userId, Date())) }
        app.screenLockRepository.lock()
    }

    /** MainActivity unlocked at the dashboard's [tab] (the account tab unless named) of [userId], as [consentedAndLocked] leaves it. */
    fun unlockedDashboard(app: PHRApplication, userId: Identifier<User>, tab: Int = R.id.account_summary_dest): MainActivity {
        consentedAndLocked(app, userId)
        return Screens.dashboard(tab, "135792")
    }

    /** The provider's detail screen, opened from its row on the account tab. */
    fun openDetail(activity: MainActivity): View {
        val row = { Screens.dashboardScreen(activity).requireView().findViewById<RecyclerView>(R.id.recycler_view).children.find { "Loopback SS4" in Screens.texts(it) } }
        activity.await { row() != null }
        row()!!.performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.account_provider_detail_dest }
        return Screens.dashboardScreen(activity).requireView()
    }

    private inline fun <reified W : ListenableWorker> work(app: PHRApplication, input: Data) = work(app, W::class.java, input)

    private fun work(app: PHRApplication, worker: Class<out ListenableWorker>, input: Data) =
        TestBackend.runOffMain { TestListenableWorkerBuilder.from(app, worker).setInputData(input).build().startWork().get() }
}
