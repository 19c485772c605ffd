/*
 * Handles an inter-app begin-authorization request carried in an Intent. It takes the caller's
 * identity from the pending intent's creator package and fetches that app's identity token under a
 * timeout. It then verifies a chain of three JWTs, where each token is checked with keys taken
 * from the one before it. Next it validates the client against the directory and device-integrity
 * results, rejecting the request when enforcement is on and a check fails. On success it generates
 * a launch request token and sends it back through the request's result receiver with an OK code.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.beginauthorization.AuthorizationRequestJWT
import org.bralaren.android.common.interapp.beginauthorization.BeginAuthorizationRequest
import org.bralaren.android.common.interapp.beginauthorization.BeginAuthorizationResponse
import org.bralaren.android.common.interapp.beginauthorization.ConnectionRequestJWT
import org.bralaren.android.common.interapp.identitytoken.data.models.IdentityToken
import org.bralaren.android.common.interapp.scope.ScopeComparison
import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.service.interapp.InterappServiceModel
import timber.log.Timber

class BeginAuthorizationRequestHandler : BaseRequestHandler<InterappServiceModel>() {

    /**
     * BadState is kept as it is; every other throwable is mapped by the base class handler.
     */
    override val exceptionHandler: (Throwable) -> InterappException = { throwable ->
        when (throwable) {
            is InterappException.BadState -> throwable
            else -> super.exceptionHandler(throwable)
        }
    }

    /**
     * Device-integrity and secure-redirect results are set on every path. Listing, scope,
     * redirect-match and signing-certificate results are set only when the app is registered with
     * the attestation service and found in the directory. Otherwise they keep whatever the
     * ClientApplicationValidation constructor gives them.
     */
    private suspend fun performApplicationValidation(
        identityToken: IdentityToken,
        requestJwt: AuthorizationRequestJWT,
        model: InterappServiceModel
    ): ClientApplicationValidation {
        val validation = ClientApplicationValidation()
        if (identityToken.attestationResult.registeredWithAAS) {
            // The directory is looked up by the attested appId here, not by the calling package
            // name.
            val application = model.getClientApplication(
                identityToken.attestationResult.appId
            )
            if (application != null) {
                validation.registeredWithClientApplicationDirectory = ClientApplicationValidation.ValidationResult.SUCCESS

                // This exhaustive when covers ENABLED and DISABLED; a new ApplicationState value
                // needs a branch here before it compiles.
                validation.clientApplicationDirectoryListingIsActive = when (application.state) {
                    ApplicationState.ENABLED -> ClientApplicationValidation.ValidationResult.SUCCESS
                    ApplicationState.DISABLED -> ClientApplicationValidation.ValidationResult.FAILURE
                }

                val scopes = requestJwt.scopeRequest.scopes
                val allowedScopes = model.getAllowedScopes(application)

                validation.scopeCheck = when {
                    // SUCCESS only when ScopeComparison reports that the requested scopes match
                    // what the model allows for this application.
                    ScopeComparison(allowedScopes, scopes).matches() -> ClientApplicationValidation.ValidationResult.SUCCESS
                    else -> ClientApplicationValidation.ValidationResult.FAILURE
                }

                val redirectUri = requestJwt.redirectUri
                validation.redirectMatchCheck = when {
                    application.redirectUris.contains(redirectUri) -> ClientApplicationValidation.ValidationResult.SUCCESS
                    else -> ClientApplicationValidation.ValidationResult.FAILURE
                }

                validation.signingCertificateMatch = when {
                    identityToken.attestationResult.signingCertificateDigestMatches -> ClientApplicationValidation.ValidationResult.SUCCESS
                    else -> ClientApplicationValidation.ValidationResult.FAILURE
                }
            } else {
                //Client is not registered with the client application directory
                validation.registeredWithClientApplicationDirectory = ClientApplicationValidation.ValidationResult.FAILURE
            }
        } else {
            //Attestation was a failure.
            validation.registeredWithClientApplicationDirectory = ClientApplicationValidation.ValidationResult.FAILURE
        }

        //Device integrity information

        validation.basicIntegrityCheck = when {
            identityToken.attestationResult.passedBasicIntegrityChecks -> ClientApplicationValidation.ValidationResult.SUCCESS
            else -> ClientApplicationValidation.ValidationResult.FAILURE
        }

        validation.CTSProfileCheck = when {
            identityToken.attestationResult.passedCTSProfileChecks -> ClientApplicationValidation.ValidationResult.SUCCESS
            else -> ClientApplicationValidation.ValidationResult.FAILURE
        }

        val redirectUri = requestJwt.redirectUri
        validation.secureRedirectCheck = when (Uri.parse(redirectUri).scheme) {
            null -> ClientApplicationValidation.ValidationResult.UNKNOWN
            "https" -> ClientApplicationValidation.ValidationResult.SUCCESS
            else -> ClientApplicationValidation.ValidationResult.FAILURE
        }

        return validation
    }

    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        model: InterappServiceModel
    ) {
        val beginAuthRequest = BeginAuthorizationRequest.fromIntent(intent)

        // The caller is identified by the package that created the pending intent, not by anything
        // in the request payload; a null creator is a bad request.
        val packageName = beginAuthRequest.pendingIntent.creatorPackage ?: throw InterappException.BadRequest()
        val ourPackageName = model.packageName

        try {
            // If the token isn't fetched within 5000 ms, a TimeoutCancellationException is thrown
            // and rethrown unchanged below.
            val identityToken = withTimeout(5000) {
                model.getAppIdentityToken(context, packageName)
            }

            val nonceJwt = model.decodeNonceJwt(beginAuthRequest.nonceJWT, packageName)
            // The connection request is verified with the identity token's public keyset, so it
            // must come from the attested app.
            val connectionRequest = ConnectionRequestJWT.parseConnectionRequest(
                    beginAuthRequest.connectionRequestJWT,
                    packageName,
                    ourPackageName,
                    identityToken.publicKeysetHandle
            )

            // The connection request must carry the same nonce as the separately decoded nonce
            // JWT, which binds the two tokens together.
            if (nonceJwt.nonce != connectionRequest.nonce) {
                throw InterappException.BadRequest()
            }

            val connectionPublicSigningKeysetHandle = connectionRequest.connectionPublicSigningKeysetHandle

            // The authorization request is checked with the signing keyset declared in the
            // connection request, completing the chain back to the identity token.
            val authRequest = AuthorizationRequestJWT.parseAuthorizationRequest(
                    beginAuthRequest.authRequestJWT,
                    packageName,
                    ourPackageName,
                    connectionPublicSigningKeysetHandle
            )

            //Check if we are enforcing scoping by code whitelist
            if (!model.isScopingByCodeWhiteListEnabled()) {
                val scopes = authRequest.scopeRequest.scopes
                // With the whitelist feature off, one scope that carries a record code allow list
                // is enough to reject the whole request.
                val containsScopingByCode = scopes.any {
                    it.recordCodeAllowList != null
                }
                if (containsScopingByCode) {
                    throw InterappException.BadRequest(
                        "Scoping by record code whitelist not supported"
                    )
                }
            }

            val validation = performApplicationValidation(identityToken, authRequest, model)
            // Validation always runs, so its result reaches the launch token even when enforcement
            // is off and failures are allowed through.
            if (model.shouldEnforceClientApplicationValidation() && !validation.allChecksPassed()) {
                val failureMessage = validation.failureMessage
                Timber.i("Client application validation failed: $failureMessage")
                throw InterappException.ClientApplicationValidationFailed(failureMessage)
            }

            // Both the usage-description fallback and the existing-connection preparation run
            // before the token is generated. The fallback looks up the directory by package name,
            // and having no description from either source is a bad request. connectionIdentifier
            // is null when no existing connection is prepared.
            val authLaunchRequestToken = model.generateAuthorizationLaunchRequestToken(
                    packageName = packageName,
                    redirectUri = authRequest.redirectUri,
                    scopeRequest = authRequest.scopeRequest,
                    clientAppValidationResult = validation,
                    codeChallenge = authRequest.codeChallenge,
                    codeChallengeMethod = authRequest.codeChallengeMethod,
                    readDataGroupPublicKeysetHandle = authRequest.readDataGroupPublicKeysetHandle,
                    // A request that uses the registry listing carries no description of its
                    // own; the listing's is shown.
                    authorizationUsageDescription = authRequest.authorizationUsageDescription
                            ?: model.getClientApplication(packageName)?.usageDescription
                            ?: throw InterappException.BadRequest(),
                    connectionPublicSigningKeysetHandle = connectionPublicSigningKeysetHandle,
                    connectionPublicEncryptionKeysetHandle = connectionRequest.connectionPublicEncryptionKeysetHandle,
                    connectionIdentifier = model.prepareExistingConnectionForAuthorization(
                        connectionRequestJWT = connectionRequest,
                        authorizationRequestJWT = authRequest,
                        connectionJWT = beginAuthRequest.existingConnectionJWT,
                        clientApplicationIdentifier = packageName
                    )?.identifier
            )

            BeginAuthorizationResponse(
                authLaunchRequestToken = authLaunchRequestToken,
            ).also {
                // The response goes out only through the result receiver; the handler itself
                // returns nothing.
                beginAuthRequest.resultReceiver.send(
                    InterappResultCode.RESULT_CODE_OK.resultCode,
                    it.toBundle()
                )
            }
        } catch (e: TimeoutCancellationException) {
            // The known interapp exceptions and coroutine cancellations are rethrown unchanged.
            // TimeoutCancellationException is a subclass of CancellationException, and both must
            // be caught before Throwable so cancellation isn't turned into BadRequest.
            throw e
        } catch (e: InterappException.ClientApplicationValidationFailed) {
            throw e
        } catch (e: InterappException.BadState) {
            throw e
        } catch (e: InterappException.BadRequest) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure is reported to the caller as a bad request
            throw InterappException.BadRequest()
        }
    }

    companion object
}
