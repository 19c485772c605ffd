/*
 * Turns the Play install-referrer callback API into one suspending call, and passes encrypted
 * referrer strings to the attestation service client for decryption. getInstallReferrerDetails
 * builds a client and opens a connection. It then waits for the setup callback and maps each
 * response code either to an InstallReferrerDetails result or to an exception. Every branch of
 * that callback ends the connection before it resumes the caller. getReferrerInfo is a plain
 * delegation, and the two methods share no state.
 */
package org.bralaren.android.phr.data.launchcontext

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.common.supportserviceclients.appattestationservice.ReferrerInfo

class PlayServicesInstallReferrerDataSource(
    private val appAttestationServiceClient: AppAttestationServiceClient
): InstallReferrerDataSource {
    /**
     * A new client is built on each call. Callers see failures as exceptions:
     * FeatureUnsupportedOnDevice when the device lacks the feature, RetryNeeded for a disconnected
     * or unavailable service or a null referrer, and UnknownError for unmapped codes.
     */
    override suspend fun getInstallReferrerDetails(
        context: Context
    ): InstallReferrerDetails = suspendCoroutine { continuation ->
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(
            object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    Timber.d("Referrer setup finished with responseCode $responseCode")

                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // A null referrer is thrown as RetryNeeded inside the try. It
                            // therefore takes the same cleanup path as a failure of the
                            // installReferrer call itself: the connection ends, then the
                            // continuation resumes with the exception.
                            val details = try {
                                referrerClient.installReferrer
                                    ?: throw InstallReferrerError.RetryNeeded()
                            } catch (e: Throwable) {
                                referrerClient.endConnection()
                                continuation.resumeWithException(e)
                                // Returning here stops the success path below from resuming the
                                // continuation a second time, since suspendCoroutine allows only
                                // one resume.
                                return
                            }
                            referrerClient.endConnection()
                            continuation.resume(
                                InstallReferrerDetails(
                                    referrerUrl = details.installReferrer,
                                    googlePlayInstantParam = details.googlePlayInstantParam,
                                    installBeginTimestampSeconds = details.installBeginTimestampSeconds,
                                    referrerClickTimestampSeconds = details.referrerClickTimestampSeconds
                                )
                            )
                        }

                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            referrerClient.endConnection()
                            continuation.resumeWithException(
                                InstallReferrerError.FeatureUnsupportedOnDevice()
                            )
                        }

                        // Both service codes map to RetryNeeded, as does a null referrer, so
                        // callers get one error type for all three cases.
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> {
                            referrerClient.endConnection()
                            continuation.resumeWithException(
                                InstallReferrerError.RetryNeeded()
                            )
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            referrerClient.endConnection()
                            continuation.resumeWithException(
                                InstallReferrerError.RetryNeeded()
                            )
                        }
                        // This becomes a plain Exception, not an InstallReferrerError, so a
                        // handler that matches only InstallReferrerError will not catch it.
                        InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> {
                            referrerClient.endConnection()
                            continuation.resumeWithException(
                                Exception("Incorrect usage of InstallReferrerClient")
                            )
                        }

                        else -> {
                            referrerClient.endConnection()
                            continuation.resumeWithException(
                                InstallReferrerError.UnknownError("Unrecognized response code $responseCode")
                            )
                        }
                    }
                }

                // Only logs; a call's result is delivered only through the setup callback above.
                override fun onInstallReferrerServiceDisconnected() {
                    Timber.d("Referrer services disconnected")
                }
            }
        )
    }

    /**
     * Decryption is delegated to the attestation service client, and this method adds no handling
     * of its failures.
     */
    override suspend fun getReferrerInfo(encryptedReferrerInfo: String): ReferrerInfo =
        appAttestationServiceClient.decryptReferrerInfo(encryptedReferrerInfo = encryptedReferrerInfo)

}
