/*
 * Wraps a partner SDK so that callers get the wallet status and add a card through suspend
 * functions instead of callbacks. Each call builds a new InternalState from the application
 * context and serviceId, registers an anonymous listener, and suspends until a callback resumes
 * the coroutine. fetchStatus goes through getStatusWithRetry, which calls getStatusInternal once
 * or twice, and getSuccessResponse turns raw status codes into SamsungWalletResponse values.
 * addCard serializes the payload to JSON, puts it in a Bundle under "provisionPayload", and
 * reports the outcome as an AddToWalletResult. The only state kept between calls is the two
 * constructor values.
 */
package org.bralaren.android.phr.data.wallet.samsung

import android.content.Context
import android.os.Bundle
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.ExternalWalletException
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.SpaySdk
import com.samsung.android.sdk.samsungpay.v2.StatusListener
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo
import com.samsung.android.sdk.samsungpay.v2.card.AddCardListener
import com.samsung.android.sdk.samsungpay.v2.card.Card
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import timber.log.Timber

class DefaultSamsungWalletWrapper(
    private val applicationContext: Context,
    private val serviceId: String,
) : SamsungWalletWrapper {

    /**
     * Holds the two objects built from one shared PartnerInfo value, so both come from the same serviceId
     * and bundle.
     */
    data class InternalState(
        val samsungPay: SamsungPay,
        val cardManager: CardManager,
    )

    /**
     * A new pair is built on every call and nothing is cached, so each status check, add-card
     * call, and activation or update action starts from fresh objects.
     */
    private fun createInternalState(context: Context): InternalState {
        val bundle = Bundle()
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString())
        val data = PartnerInfo(serviceId, bundle)
        return InternalState(
            samsungPay = SamsungPay(context, data),
            cardManager = CardManager(context, data),
        )
    }

    /**
     * Suspends until one of the listener callbacks runs. A failure while building the state is
     * thrown from this function as InitializationException, whereas addCard returns the same
     * failure as a Failure value.
     */
    private suspend fun getStatusInternal(context: Context): SamsungWalletResponse {
        Timber.d("Getting Samsung Pay status")
        return suspendCoroutine { continuation ->
            val result =
                runCatching { createInternalState(context) }.getOrElse { exception ->
                    Timber.e(exception, "Failed to get Samsung Pay state info")
                    continuation.resumeWithException(
                        ExternalWalletException.InitializationException(
                            "An exception occurred during initialization",
                            exception,
                        ),
                    )
                    // Leaves the block right after resuming, so no listener is registered and the
                    // continuation cannot be resumed a second time.
                    return@suspendCoroutine
                }
            val statusListener =
                object : StatusListener {
                    // Cleared after the first callback so the continuation is resumed only once.
                    var pendingContinuation: Continuation<SamsungWalletResponse>? = continuation

                    override fun onSuccess(
                        statusCode: Int,
                        bundle: Bundle?,
                    ) {
                        Timber.d("onSuccess listener called for Samsung Pay status")
                        pendingContinuation?.also { continuation ->
                            pendingContinuation = null
                            // This callback still passes through getSuccessResponse, so it can
                            // produce Failure, NeedsActivation or NeedsUpdate, not only Success.
                            val response = getSuccessResponse(statusCode, bundle)
                            Timber.d("Response = $response")
                            continuation.resume(response)
                        }
                            ?: Timber.d("already resumed")
                    }

                    override fun onFail(
                        errorCode: Int,
                        bundle: Bundle?,
                    ) {
                        Timber.d("onFail listener called for Samsung Pay status")
                        pendingContinuation?.also { continuation ->
                            pendingContinuation = null
                            Timber.d("onFail")
                            val response =
                                SamsungWalletResponse.Failure(errorCode, bundle?.getInt("errorReason"))
                            Timber.d("Response = $response")
                            continuation.resume(response)
                        }
                            ?: Timber.d("already resumed")
                    }
                }
            // Registering the listener is the only thing that later resumes the coroutine, so if
            // no callback fires, the caller stays suspended.
            result.samsungPay.getSamsungPayStatus(statusListener)
        }
    }

    // Retries once after a short delay when the status call fails with error code 1 and reason -1.
    private suspend fun getStatusWithRetry(
        context: Context,
        counter: Int = 0,
    ): SamsungWalletResponse {
        val response = getStatusInternal(context)
        return when (response) {
            is SamsungWalletResponse.Failure -> {
                when (response.errorCode) {
                    1 -> {
                        when (response.errorReason) {
                            -1 -> {
                                // Example: the first call returns Failure(1, -1) with counter 0,
                                // so the code waits 1000 ms and calls again with counter 1. A
                                // second Failure(1, -1) is then returned as it is. At most two
                                // status calls are made, and Failure(1, -2) or Failure(3, -1) are
                                // returned at once.
                                if (counter < 1) {
                                    delay(1000)
                                    getStatusWithRetry(context, counter + 1)
                                } else {
                                    response
                                }
                            }
                            else -> {
                                response
                            }
                        }
                    }
                    else -> {
                        response
                    }
                }
            }
            else -> {
                response
            }
        }
    }

    /**
     * Example: statusCode 1 with errorReason -357 gives NeedsUpdate. statusCode 1 with a null
     * bundle makes the when subject null, so it falls to Failure(1, null). statusCode 2 gives
     * Success(2), and any other code gives Failure.
     */
    private fun getSuccessResponse(
        statusCode: Int,
        bundle: Bundle?,
    ) = when (statusCode) {
        1 -> {
            when (bundle?.getInt("errorReason")) {
                -356 ->
                    SamsungWalletResponse.NeedsActivation({
                        // The action runs only when the caller invokes it. At that moment it
                        // builds a new state from applicationContext instead of reusing the one
                        // that reported the status, so an exception from createInternalState
                        // surfaces from the action itself.
                        createInternalState(applicationContext).samsungPay.activateSamsungPay()
                    })
                -357 ->
                    SamsungWalletResponse.NeedsUpdate({
                        createInternalState(applicationContext).samsungPay.goToUpdatePage()
                    })
                else ->
                    SamsungWalletResponse.Failure(statusCode, bundle?.getInt("errorReason"))
            }
        }
        2 -> {
            SamsungWalletResponse.Success(statusCode)
        }
        else -> {
            SamsungWalletResponse.Failure(statusCode, bundle?.getInt("errorReason"))
        }
    }

    /**
     * Always uses the application context and always goes through the retry logic.
     */
    override suspend fun fetchStatus(): SamsungWalletResponse = getStatusWithRetry(applicationContext)

    override suspend fun addCard(payload: SamsungWalletCardPayload): AddToWalletResult {
        Timber.d("Adding card to Samsung Pay")
        // The payload is encoded before any state is built, so an encoding exception propagates to
        // the caller instead of becoming a Failure result.
        val sPayPayload = Json { explicitNulls = false }.encodeToString(payload)
        Timber.d("SPay payload: $sPayPayload")

        val extras = Bundle()
        extras.putString("provisionPayload", sPayPayload)

        val cardInfo = AddCardInfo("VACCINE_PASS", "VaccinePass", extras)
        // Every outcome after encoding, including initialization errors, is returned as an
        // AddToWalletResult instead of being thrown.
        return suspendCoroutine { continuation ->
            val result =
                runCatching { createInternalState(applicationContext) }.getOrElse { exception ->
                    Timber.e(exception, "Failed to get Samsung Pay state info")
                    continuation.resume(
                        AddToWalletResult.Failure(
                            ExternalWalletException.InitializationException(
                                "An exception occurred during initialization",
                                exception,
                            ),
                        ),
                    )
                    return@suspendCoroutine
                }
            val addCardListener =
                object : AddCardListener {
                    override fun onSuccess(
                        status: Int,
                        cardInfo: Card,
                    ) {
                        Timber.d("Adding card was successful")
                        // Neither the status nor the returned card info is inspected, so any call
                        // of this callback counts as success.
                        continuation.resume(AddToWalletResult.Success)
                    }

                    override fun onProgress(
                        progress: Int,
                        total: Int,
                        extraData: Bundle,
                    ) {
                        // Progress calls never resume the coroutine, which keeps waiting for the
                        // success or error callback.
                        Timber.d("Adding card in progress")
                    }

                    override fun onFail(
                        errorCode: Int,
                        errorData: Bundle?,
                    ) {
                        // A missing bundle or key yields null, which appears as the text "null" in
                        // the message. The raw errorCode is carried separately in the exception.
                        val errorMessage = errorData?.getString("errorReasonMessage")
                        Timber.d("Adding card failed: $errorCode: $errorMessage")
                        continuation.resume(
                            AddToWalletResult.Failure(
                                ExternalWalletException.ExternalWalletError(
                                    "Adding card failed: $errorCode: $errorMessage",
                                    errorCode,
                                ),
                            ),
                        )
                    }
                }
            result.cardManager.addCard(cardInfo, addCardListener)
        }
    }

    companion object
}
