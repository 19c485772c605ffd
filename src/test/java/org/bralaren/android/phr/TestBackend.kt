package org.bralaren.android.phr

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.supportbackend.SupportBackendServer

/**
 * One support backend stand-in for the tests that run the app as PHRApplication builds it; the app
 * reads its address from the support.backend.url setting.
 */
object TestBackend {
    /** The NTP stand-in that the app's clock sync asks (the ntp.server.host settings), on the first free loopback address from 127.0.0.123. */
    val NTP_HOST = (123..254).map { "127.0.0.$it" }.first { runCatching { stubs.ntp.NtpServer.start(it, 0) }.isSuccess }

    init {
        System.setProperty("ntp.server.host", NTP_HOST)
        System.setProperty("ntp.fallback.server.host", NTP_HOST)
    }

    val server: SupportBackendServer by lazy {
        SupportBackendServer.start().also { System.setProperty("support.backend.url", it.baseUrl()) }
    }

    /**
     * What the device does before the app's first activity: runs the manifest's androidx.startup
     * initializers (WorkManager), as InitializationProvider does on a device.
     */
    fun startHost() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "org.bralaren.android.phr.androidx-startup")
    }

    /** Runs a job off the main thread, as the app's workers do, while the test's main looper keeps running. */
    fun <T> runOffMain(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        val deadline = System.currentTimeMillis() + 60_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { job.await() }
    }

    /**
     * WorkManager as androidx.work.testing runs it, in place of the one androidx.startup made: enqueued
     * work starts at once on the caller's thread, and delays and constraints are met when the returned
     * driver says so. Schedulers capture WorkManager when built: build them again after this.
     */
    fun startTestWorkManager(): androidx.work.testing.TestDriver {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(context)
        return androidx.work.testing.WorkManagerTestInitHelper.getTestDriver(context)!!
    }

    /** Meets the delays and constraints of work [id], then waits (the main looper running) until [done] gives a value. */
    fun <T : Any> runWork(driver: androidx.work.testing.TestDriver, id: java.util.UUID, done: suspend () -> T?): T {
        val info = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWorkInfoById(id).get()
        if (info?.state?.isFinished == false) {
            driver.setAllConstraintsMet(id)
            driver.setInitialDelayMet(id)
        }
        return await(done)
    }

    /** The first value [done] gives, waiting up to 60 s (off the main thread, the main looper running). */
    fun <T : Any> await(done: suspend () -> T?): T = runOffMain {
        kotlinx.coroutines.withTimeout(60_000) {
            var value = done()
            while (value == null) { kotlinx.coroutines.delay(50); value = done() }
            value
        }
    }

    /** The id of the work enqueued under [name]. */
    fun uniqueWorkId(name: String): java.util.UUID =
        androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get().single().id

    /**
     * Installs one of the manifest's content providers as the device does, with the Application as its
     * context (Robolectric's setupContentProvider hands it the base context), and returns it.
     */
    fun <P : android.content.ContentProvider> installProvider(type: Class<P>, authority: String): P {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        val provider = type.getDeclaredConstructor().newInstance()
        provider.attachInfo(application, android.content.pm.ProviderInfo().also { it.authority = authority; it.name = type.name })
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, provider)
        return provider
    }

    /** The database that the app opened (the locator keeps it private). */
    internal fun database() = ServiceLocatorImpl::class.java.getDeclaredField("database").apply { isAccessible = true }
        .get(ServiceLocatorImpl.instance) as org.bralaren.android.phr.data.databases.PHRRoomDatabase

    /** Puts the process-wide trusted clock (TrueTime's offset) back on this machine's time after a test moved it. */
    fun resetTrustedClock() =
        com.instacart.library.truetime.TrueTime.build().withNtpHost(NTP_HOST).withConnectionTimeout(2_000).initialize()

    /** The id of the work enqueued under [name], waiting (the main looper running) until the app enqueues it. */
    fun awaitUniqueWorkId(name: String): java.util.UUID = runOffMain {
        kotlinx.coroutines.withTimeout(60_000) {
            val manager = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
            while (manager.getWorkInfosForUniqueWork(name).get().isEmpty()) kotlinx.coroutines.delay(50)
            manager.getWorkInfosForUniqueWork(name).get().single().id
        }
    }
}

/** A provider directory entry as the support backend serves it (a plain function: building it starts no stand-in). */
fun providerJson(id: String, name: String, baseUri: String, type: String, clientId: String = "client", scope: String = "launch", publicClient: Boolean = true) = """
    {"identifier":"$id","name":"$name","description":null,"logo_uri":null,"client_id":"$clientId","base_uri":"$baseUri","scope":"$scope",
     "provider_type":"$type","privacy_policy_uri":null,"consent_message":"ok","disclaimer_title":null,"disclaimer_text":null,
     "created_date_time":"2021-01-01T00:00:00Z","modified_date_time":"2021-02-01T00:00:00Z","visible":true,
     "authentication_allowed":true,"deactivated":false,"clear_data":false,"invalidate_before_date":null,
     "clear_data_before_date":null,"enforce_cert_pinning":false,"cert_pins":[],"is_public_client":$publicClient,
     "passive_min_refresh_interval_seconds":60,"active_min_refresh_interval_seconds":30}""".trimIndent()

/**
 * A user who has onboarded, made by onboarding's own use cases: a passcode set (the app unlocked), the
 * primary user, and the root read, write and the user's UI read data groups.
 */
fun onboardUser(
    app: PHRApplication,
    user: org.bralaren.android.phr.data.user.User = org.bralaren.android.phr.data.user.User(org.bralaren.android.phr.data.Identifier.createRandom(), "Ada", null, null, null, java.util.Date(), null, true, true),
    passcode: String = "135792"
): org.bralaren.android.phr.data.user.User {
    TestBackend.runOffMain {
        org.bralaren.android.phr.screenlock.usecase.ScreenLockCreator(app.screenLockRepository).createScreenLock(passcode.toCharArray())
        org.bralaren.android.phr.domain.user.UpdateUserUseCase(app.userRepository).updateUser(user)
        org.bralaren.android.phr.sync.CreateRootReadDataGroupUseCase(app.dataGroupRepository, app.dataGroupManager).createRootDataGroup()
        org.bralaren.android.phr.sync.CreateWriteDataGroupUseCase(app.dataGroupRepository, app.dataGroupManager).createWriteDataGroup()
        org.bralaren.android.phr.sync.CreateUiReadGroupUseCase(app.dataGroupRepository, app.dataGroupManager).createReadGroup(user.identifier)
    }
    return user
}

/** Runs the main looper until [done] holds (at most 60 s); returns whether it does. */
fun idleUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 60_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return done()
}

/** The first value of this LiveData that is [ready], the main looper running while it waits. */
fun <T> androidx.lifecycle.LiveData<T>.awaitValue(ready: (T) -> Boolean): T {
    var last: T? = null
    observeForever { last = it }
    idleUntil { last?.let(ready) == true }
    return last!!
}

/** What any thread throws uncaught from now on (on a device, the app's end), as the default handler receives it. */
fun uncaughtExceptions(): List<Throwable> = java.util.Collections.synchronizedList(mutableListOf<Throwable>()).also { thrown ->
    Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
}
