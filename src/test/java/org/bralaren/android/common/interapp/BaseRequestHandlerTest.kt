/*
 * Checks that BaseRequestHandler reports a failure in its request-specific handler back to the
 * caller. A nonce handler is given an identity-token request intent, and the test expects the
 * intent's result receiver to resume the awaiting coroutine with InterappException.BadRequest.
 */
package org.bralaren.android.common.interapp

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenResponseReceiver
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenServiceClient
import org.bralaren.android.common.interapp.nonce.NonceJWTRequest
import org.bralaren.android.common.service.ServiceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseRequestHandlerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Its only work is to read the intent as a NonceJWTRequest, so that parse is the step that
     * fails.
     */
    private class NonceHandler : BaseRequestHandler<ServiceModel>() {
        override suspend fun requestSpecificHandler(context: Context, intent: Intent, serviceModel: ServiceModel) {
            NonceJWTRequest.fromIntent(intent)
        }
    }

    @Test
    fun aMalformedRequestReachesTheCallerAsBadRequest() {
        lateinit var receiver: IdentityTokenResponseReceiver
        // The Unconfined dispatcher runs the async body right away, up to its suspension, so
        // receiver is assigned before the intent is built; on another dispatcher the lateinit
        // could be read before it is set.
        val reply = CoroutineScope(Dispatchers.Unconfined).async {
            suspendCoroutine<String> { continuation ->
                receiver = IdentityTokenResponseReceiver(continuation, Handler(Looper.getMainLooper()))
            }
        }
        // An identity token request is not a nonce request, so the nonce handler rejects it.
        val intent = IdentityTokenServiceClient.createRequestIntent("org.example.client", "Receiver", receiver)

        runBlocking { NonceHandler().handleRequest(context, intent, object : ServiceModel() {}) }
        // The receiver answers through a Handler on the main looper, and idling that looper
        // delivers the answer before the assertions run.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(reply.isCompleted)
        // This compares exact classes, so a subclass of BadRequest would fail the test.
        assertEquals(InterappException.BadRequest::class.java, reply.getCompletionExceptionOrNull()?.javaClass)
    }
}
