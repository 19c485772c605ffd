package org.bralaren.android.common.interapp

import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.service.ServiceModel
import timber.log.Timber

/**
 * Base of the handlers that answer inter-app requests. handleRequest runs the request-specific
 * work; a failure is passed through exceptionHandler and sent to the calling app as
 * RESULT_CODE_ERROR on the ResultReceiver in the intent's RESULT_RECEIVER extra.
 */
abstract class BaseRequestHandler<T : ServiceModel> {

    /**
     * BadRequest passes through; any other failure is reported as UnknownError, so no internal
     * detail reaches the calling app. Handlers override this to pass more types through.
     */
    open val exceptionHandler: (Throwable) -> InterappException = { throwable ->
        throwable as? InterappException.BadRequest ?: InterappException.UnknownError()
    }

    abstract suspend fun requestSpecificHandler(context: Context, intent: Intent, serviceModel: T)

    suspend fun handleRequest(context: Context, intent: Intent, serviceModel: T) {
        try {
            requestSpecificHandler(context, intent, serviceModel)
        } catch (e: Throwable) {
            Timber.w(e, "Interapp request ${intent.action} failed")
            val error = exceptionHandler(e)
            intent.getParcelableExtra<ResultReceiver>(RESULT_RECEIVER)
                ?.send(InterappResultCode.RESULT_CODE_ERROR.resultCode, error.toBundle())
        }
    }

    companion object {
        const val RESULT_RECEIVER = "RESULT_RECEIVER"
    }
}
