/*
 * Connects the app to Google Wallet through its Pay client. addCard serializes a request into a JSON string,
 * passes it to the client with request code 2, and returns a RequestIssued result. That result's
 * handler later interprets the activity result that carries the same code. isAvailable suspends on
 * a status query and turns either its success or its failure callback into a GoogleWalletResponse.
 */
package org.bralaren.android.phr.data.wallet.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import org.bralaren.android.phr.data.wallet.AddToWalletResponseHandler
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import com.google.android.gms.pay.Pay
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import timber.log.Timber

class DefaultGoogleWalletWrapper : GoogleWalletWrapper {

    /**
     * A failed query comes back as GoogleWalletResponse.Failure rather than as an exception.
     */
    override suspend fun isAvailable(context: Context): GoogleWalletResponse = getStatusInternal(context)

    override suspend fun <T> sendRequest(
        activity: Activity,
        serializer: SerializationStrategy<T>,
        request: T
    ): AddToWalletResult {
        Timber.d("Adding card to Google Wallet")
        // The serializer is typed for Any, so the caller must supply one that matches the runtime
        // type of request.
        val payload = Json { explicitNulls = false }.encodeToString(serializer, request).also { Timber.d("Google Wallet payload: $it") }

        val client = Pay.getClient(activity)

        // This 2 is the request code that handleActivityResult matches below; changing one without
        // the other leaves the result unhandled.
        client.savePasses(payload, activity, 2)

        // Returns as soon as the request is issued; the outcome arrives later, through
        // handleActivityResult, once the caller forwards the activity result to it.
        return AddToWalletResult.RequestIssued(object : AddToWalletResponseHandler {

            private var callback: ((AddToWalletResult.Success) -> Unit)? = null

            override fun handleActivityResult(
                requestCode: Int, resultCode: Int, data: Intent?
            ): Boolean {
                // Handle activity result from Google Pay flow
                return when (requestCode) {
                    // Every result with request code 2 is claimed by returning true, whatever its
                    // resultCode; any other code returns false so that another handler can take
                    // it.
                    2 ->  {
                        when (resultCode) {
                            Activity.RESULT_OK -> {
                                // Success
                                Timber.d("Got success response from Google Wallet")
                                callback?.let {
                                    it(AddToWalletResult.Success)
                                }
                            }

                            Activity.RESULT_CANCELED -> {
                                // The user canceled
                                Timber.d("The user canceled")
                            }
                            else -> {
                                // Null when data or the extra is absent; it appears only in the
                                // save-error message.
                                val pae =
                                    data?.getStringExtra("extra_api_error_message")

                                // Code 3 and any unlisted value are handled the same way, and only
                                // RESULT_OK reaches the callback.
                                when (resultCode) {
                                    3 -> {
                                        // Internal error - prompt the user to try again, if the
                                        // error persists
                                        Timber.d("Internal error - prompt the user to try again, if the error persists")
                                    }
                                    2 -> {
                                        // A save error occurred
                                        Timber.d("A save error occurred: $pae")
                                    }
                                    1 -> {
                                        // API error - this should not happen if
                                        // getPayApiAvailabilityStatus is used correctly
                                        Timber.d("API error - this should not happen if getPayApiAvailabilityStatus is used correctly")
                                    }
                                    else -> {
                                        // Internal error - prompt the user to try again, if the
                                        // error persists
                                        Timber.d("Internal error - prompt the user to try again, if the error persists")
                                    }
                                }
                            }
                        }
                        true
                    }
                    else -> false
                }

            }

        })
    }

    /**
     * Both the success listener and the failure listener resume with Result.success, so a reported
     * failure becomes a returned GoogleWalletResponse and is not thrown.
     */
    private suspend fun getStatusInternal(context: Context) = suspendCoroutine<GoogleWalletResponse> { continuation ->
        Timber.d("Getting Google Wallet status")
        // Cleared once resumed so that a second callback is ignored
        var pendingContinuation: Continuation<GoogleWalletResponse>? = continuation
        Pay.getClient(context).getPayApiAvailabilityStatus(2).addOnSuccessListener(object : OnSuccessListener<Int?> {
            override fun onSuccess(status: Int?) {
                pendingContinuation?.let {
                    pendingContinuation = null
                    val response = mapStatus(status)
                    Timber.d("Response = $response")
                    it.resumeWith(Result.success(response))
                } ?: Timber.d("already resumed")
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                pendingContinuation?.let {
                    pendingContinuation = null
                    val response = mapFailure(exception)
                    Timber.d("Response = $response")
                    it.resumeWith(Result.success(response))
                } ?: Timber.d("already resumed")
            }
        })


    }

    /**
     * 0 gives Success, 2 gives NotEligible, and any other value, null included, gives a Failure
     * that keeps it; for example, 7 becomes Failure(status = 7).
     */
    private fun mapStatus(status: Int?) = when(status) {
        0 -> GoogleWalletResponse.Success
        2 -> GoogleWalletResponse.NotEligible
        else -> GoogleWalletResponse.Failure(status = status, exception = null)
    }

    /**
     * Used by the failure listener; it keeps the exception as the Failure's cause.
     */
    private fun mapFailure(exception: Throwable) = GoogleWalletResponse.Failure(status = null, exception = exception)

}
