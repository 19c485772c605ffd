package org.bralaren.android.phr

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.supportbackend.SupportBackendServer

/**
 * One support backend stand-in for the tests that run the app as PHRApplication builds it; the app
 * reads its address from the support.backend.url setting. The device's keystore is the stand-in's.
 */
object TestBackend {
    init {
        AndroidKeyStoreStandIn.install()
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
        val deadline = System.currentTimeMillis() + 20_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { job.await() }
    }
}
