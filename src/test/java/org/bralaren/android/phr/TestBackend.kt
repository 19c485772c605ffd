package org.bralaren.android.phr

import stubs.supportbackend.SupportBackendServer

/**
 * One support backend stand-in for the tests that run the app as PHRApplication builds it; the app
 * reads its address from the support.backend.url setting.
 */
object TestBackend {
    val server: SupportBackendServer by lazy {
        SupportBackendServer.start().also { System.setProperty("support.backend.url", it.baseUrl()) }
    }
}
