package org.bralaren.android.common.interapp

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Receives the reply to an inter-app request and resumes the waiting coroutine: with the parsed
 * response on RESULT_CODE_OK, otherwise with the InterappException the other app sent. A reply
 * that parses to null resumes with MalformedResponse. Without a continuation the reply is dropped.
 */
abstract class BaseResponseReceiver<T>(
    private val continuation: Continuation<T>? = null,
    handler: Handler? = null
) : ResultReceiver(handler) {

    abstract fun parseResponse(bundle: Bundle?): T?

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val continuation = continuation ?: return
        if (resultCode != InterappResultCode.RESULT_CODE_OK.resultCode) {
            continuation.resumeWithException(InterappException.fromBundle(resultData))
            return
        }
        val response = try {
            parseResponse(resultData)
        } catch (e: InterappException) {
            continuation.resumeWithException(e)
            return
        }
        if (response == null) {
            continuation.resumeWithException(InterappException.MalformedResponse())
        } else {
            continuation.resume(response)
        }
    }
}
