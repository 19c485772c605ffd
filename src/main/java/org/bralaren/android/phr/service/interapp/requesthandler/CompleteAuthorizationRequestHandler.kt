/*
 * Completes an authorization that another app started. The caller's response code token is
 * resolved to a response code and then to its launch request, which must have been made by the
 * same package. The caller's complete-authorization token is decoded with the launch request's
 * public signing keyset bytes. That token must name the same response code and carry a code
 * verifier matching the launch request's code challenge. Only after these checks is the connection
 * upserted and its read data group activated, and a token holding the connection's public keys is
 * sent back.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.completeauthorization.CompleteAuthorizationRequest
import org.bralaren.android.common.interapp.completeauthorization.CompleteAuthorizationResponse
import org.bralaren.android.common.util.CodeChallenge
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode
import org.bralaren.android.phr.service.interapp.InterappServiceModel
import org.apache.commons.lang3.StringUtils

class CompleteAuthorizationRequestHandler : BaseRequestHandler<InterappServiceModel>() {
    override suspend fun requestSpecificHandler(context: Context, intent: Intent, requestHandlerDelegate: InterappServiceModel) {
        val completeAuthorizationRequest = CompleteAuthorizationRequest.fromIntent(intent)
        val clientPackageName = completeAuthorizationRequest.pendingIntent.creatorPackage
            ?: throw InterappException.BadRequest()
        val userAgentPackageName = requestHandlerDelegate.packageName

        // Any failure while completing the authorization is reported as a bad request
        try {
            val responseCode = requestHandlerDelegate.getAuthorizationResponseCode(completeAuthorizationRequest.responseCodeToken, clientPackageName)
            val authorizationLaunchRequest = requestHandlerDelegate.getAuthorizationLaunchRequest(responseCode)
                ?: throw InterappException.BadRequest()

            if (!StringUtils.equals(authorizationLaunchRequest.appId, clientPackageName)) {
                throw InterappException.BadRequest()
            }

            // The token is decoded using signing keyset bytes taken from the launch request found
            // above. This ties the second step to that particular launch request.
            val completeAuthorizationRequestToken = requestHandlerDelegate.createCompleteAuthorizationRequest(completeAuthorizationRequest.completeAuthorizationRequestToken, clientPackageName, authorizationLaunchRequest.connectionPublicSigningKeysetHandleBytes)

            val firstResponseCodeIdentifier = Identifier.parse<AuthorizationResponseCode>(completeAuthorizationRequestToken.responseCode)
            // Both tokens must refer to the same response code. Otherwise a complete-authorization
            // token from one flow could be paired with another flow's response code.
            if (responseCode.identifier != firstResponseCodeIdentifier) {
                throw InterappException.BadRequest()
            }

            // This is a PKCE-style check: the verifier sent now must match the challenge stored at
            // launch. Any exception raised here is turned into a bad request by the catch below.
            CodeChallenge.verify(completeAuthorizationRequestToken.codeVerifier, authorizationLaunchRequest.codeChallenge)

            val userIdentifier = responseCode.userIdentifier
            val readDataGroupIdentifier = responseCode.readDataGroupIdentifier
            val consentIdentifier = responseCode.authorizationConsentIdentifier
            // The connection is written before the read data group is activated. Both calls take
            // their identifiers from the same response code.
            val connection = requestHandlerDelegate.upsertConnection(clientPackageName, userIdentifier, readDataGroupIdentifier, authorizationLaunchRequest, consentIdentifier)
            requestHandlerDelegate.activateReadDataGroup(responseCode.readDataGroupIdentifier)

            val connectionSigningKeyset = requestHandlerDelegate.getConnectionSigningKeyset(connection)
            val publicSigningKey = connectionSigningKeyset.publicKeysetHandle
            val connectionEncryptionKeyset = requestHandlerDelegate.getConnectionEncryptionKeyset(connection)
            val publicEncryptionKey = connectionEncryptionKeyset.publicKeysetHandle
            // Only the public keyset handles go into the response token. The private halves stay
            // with the connection keysets.
            val responseToken = requestHandlerDelegate.generateCompleteAuthorizationResponseToken(clientPackageName, connection.identifier, publicSigningKey, publicEncryptionKey)

            val response = CompleteAuthorizationResponse(responseToken)
            completeAuthorizationRequest.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
        } catch (e: Throwable) {
            throw InterappException.BadRequest()
        }
    }
}
