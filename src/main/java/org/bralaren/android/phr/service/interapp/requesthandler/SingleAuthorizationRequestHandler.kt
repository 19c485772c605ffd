/*
 * Handles an inter-app single authorization request. It parses the request from an Intent, checks
 * the caller's identity token and attestation, matches nonces, validates the client app and checks
 * the data sharing mode. It then shows an authorization dialog and sends a launch request URI back
 * through the request's result receiver with an OK code. Failures surface as InterappException
 * subtypes, which exceptionHandler passes through or hands to the base class.
 * requestSpecificHandler creates a fresh BundleWrapper, while the internal variant takes the
 * wrapper as a parameter.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.singleauthorization.SingleAuthorizationRequest
import org.bralaren.android.common.interapp.singleauthorization.SingleAuthorizationRequestJWT
import org.bralaren.android.common.util.BundleWrapper
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.service.interapp.InterappServiceModel
import timber.log.Timber

class SingleAuthorizationRequestHandler : BaseRequestHandler<InterappServiceModel>() {

    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        serviceModel: InterappServiceModel
    ) {
        val bundleWrapper = BundleWrapper()
        requestSpecificHandlerInternal(context, intent, serviceModel, bundleWrapper)
    }

    internal suspend fun requestSpecificHandlerInternal(
        context: Context,
        intent: Intent,
        serviceModel: InterappServiceModel,
        bundleWrapper: BundleWrapper
    ) {
        try {

            val request = SingleAuthorizationRequest.fromIntent(intent)

            val clientPackageName = request.creatorPackage

            // fetchIdentityToken is bounded at 5000 ms. On expiry, withTimeout throws
            // TimeoutCancellationException, which the first catch rethrows unchanged instead of
            // turning it into BadRequest.
            val identityTokenResult = withTimeout(5000L) {
                serviceModel.getAppIdentityToken(context, clientPackageName)
            }

            // The attested package must equal the creator package read from the request. A
            // mismatch stops the request before any nonce or JWT work is done.
            if (identityTokenResult.attestationResult.appId != clientPackageName) {
                throw InterappException.ClientApplicationValidationFailed(
                    "Attestation result returned different package name"
                )
            }

            val authNonceRequest = request.nonceJWT
            val nonceTokenResult = serviceModel.decodeNonceJwt(authNonceRequest, clientPackageName)

            val singleAuthorizationRequestJWT = request.singleAuthorizationRequestJWT

            // The verification key from the identity token result is passed in here, so this step
            // depends on the identity fetch above having succeeded.
            val singleAuthorizationRequestTokenResult = SingleAuthorizationRequestJWT.fromJwt(
                singleAuthorizationRequestJWT,
                clientPackageName,
                serviceModel.packageName,
                identityTokenResult.publicKeysetHandle
            )

            // The nonce from the nonce JWT and the one carried in the authorization request JWT
            // come from separate tokens and must be equal, or the request is rejected as
            // BadRequest.
            if (nonceTokenResult.nonce != singleAuthorizationRequestTokenResult.nonce) {
                throw InterappException.BadRequest("Bad nonce")
            }

            // Despite its name, this holds the whole attestation result, and that object is what
            // validateClientApplication receives.
            val packageName = identityTokenResult.attestationResult

            val clientAppValidation = serviceModel.validateClientApplication(
                packageName,
                singleAuthorizationRequestTokenResult.vcTypes
            )

            val dataSharingMode = serviceModel.getDataSharingMode()

            // Only STANDARD_MODE runs the validation check. JAILBROKEN_MODE, DISABLED and
            // ADVANCED_MODE are rejected outright, and any other mode continues without checking
            // clientAppValidation.
            when (dataSharingMode) {

                DataSharingMode.JAILBROKEN_MODE, DataSharingMode.DISABLED, DataSharingMode.ADVANCED_MODE -> {
                    throw InterappException.DataSharingDisabled("DataSharingMode $dataSharingMode is not enabled")
                }

                DataSharingMode.STANDARD_MODE -> {
                    // A failure is logged and then thrown with the validation's own failure
                    // message.
                    if (!isValidClientApplication(clientAppValidation)) {
                        val msg = clientAppValidation.failureMessage
                        Timber.e("Client application validation failed: $msg")
                        throw InterappException.ClientApplicationValidationFailed(msg)
                    } else {
                        Timber.d("Client application validation passed")
                    }
                }

                else -> {
                }
            }

            val requestedVCTypes = singleAuthorizationRequestTokenResult.vcTypes
            Timber.d("Interapp: requestedVCTypes $requestedVCTypes")

            // The app name and icon come straight from the request and are passed to the
            // authorization dialog before the URI is built.
            val appName = request.appName
            val appIcon = request.appIcon

            /**
             * Show Authorization Dialog
             */
            serviceModel.showAuthorizationDialog(clientPackageName, appName, appIcon)

            val encryptionPublicKeysetHandles = singleAuthorizationRequestTokenResult.encryptionPublicKeysetHandle

            // Create Launch request URI
            val authorizationRequestUri = serviceModel.createLaunchRequestUri(
                context,
                clientPackageName,
                requestedVCTypes,
                clientAppValidation,
                encryptionPublicKeysetHandles,
            )

            // The URI is stored under the key AUTH_LAUNCH_REQUEST_URI. The receiver gets
            // RESULT_CODE_OK only on this path; every failure throws before reaching it.
            val uriBundle = bundleWrapper.toBundle("AUTH_LAUNCH_REQUEST_URI", authorizationRequestUri)
            request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, uriBundle)

        } catch (e: TimeoutCancellationException) {
            // Timeouts and InterappExceptions propagate as they are. Anything else, such as a
            // failure inside fromIntent or a service call, is replaced by a generic BadRequest.
            throw e
        } catch (e: InterappException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure is reported as a bad request.
            throw InterappException.BadRequest("Bad single auth request")
        }
    }

    /**
     * BadState and ClientApplicationValidationFailed are returned unchanged. Everything else,
     * including BadRequest and timeouts, goes to the base class mapping.
     */
    override val exceptionHandler: (Throwable) -> InterappException = {
        when (it) {
            is InterappException.BadState -> it
            is InterappException.ClientApplicationValidationFailed -> it
            else -> super.exceptionHandler.invoke(it)
        }
    }

    companion object {
        /**
         * Returns true only when all five results equal SUCCESS. For example, a passing
         * certificate check with a failed hash check yields false.
         */
        fun isValidClientApplication(validation: ClientApplicationValidation): Boolean =
            validation.allChecksPassed()
    }
}
