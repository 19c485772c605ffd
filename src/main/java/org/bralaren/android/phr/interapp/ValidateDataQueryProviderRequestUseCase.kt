/*
 * Decides whether a version 1 data query request may be served, throwing an InterappException at
 * the first check that fails. The checks use the stored DataQueryRequestLog for expiry and the
 * expected access token. They use the log repository for earlier responses and the connection's
 * public key for the token signature.
 */
package org.bralaren.android.phr.interapp

import java.security.GeneralSecurityException
import java.util.Date
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog

class ValidateDataQueryProviderRequestUseCase(
    private val logRepository: LogRepository,
    private val interappRepository: InterappRepository
) {
    /**
     * The order is fixed: expiry, token match, no earlier response, then signature. The two
     * repository lookups are reached only after the local checks pass. A normal return means every
     * check passed.
     */
    suspend fun validateV1Query(token: String, tokenSignature: String, dataQueryLog: DataQueryRequestLog) {
        checkNotExpired(dataQueryLog)
        checkToken(token, dataQueryLog)
        checkRequestHasNotBeenProcessed(dataQueryLog.identifier)
        checkTokenSignature(token, tokenSignature, dataQueryLog)
    }

    private fun checkToken(token: String, dataQueryLog: DataQueryRequestLog) {
        // The token arrives as Base64 and is compared byte for byte with the stored access token.
        val tokenBytes = com.google.crypto.tink.subtle.Base64.decode(token)
        if (!dataQueryLog.accessToken.contentEquals(tokenBytes)) {
            throw InterappException.BadRequest("Unrecognized token")
        }
    }

    private fun checkNotExpired(dataQueryLog: DataQueryRequestLog) {
        // A request whose expiration equals the current time still passes; only a strictly later
        // current time fails.
        if (Date().compareTo(dataQueryLog.expiration) > 0) {
            throw InterappException.BadRequest("Data query expired at: ${dataQueryLog.expiration}")
        }
    }

    private suspend fun checkRequestHasNotBeenProcessed(dataQueryIdentifier: Identifier<DataQueryRequestLog>) {
        val responseLogs = logRepository.getDataQueryResponseLogs(dataQueryIdentifier)
        // Any stored response for this identifier rejects the call, so a query can pass this check
        // at most once after it is answered.
        if (responseLogs.isNotEmpty()) {
            throw InterappException.BadRequest("Query has already been executed; cannot invoke again")
        }
    }

    private suspend fun checkTokenSignature(token: String, tokenSignature: String, dataQueryLog: DataQueryRequestLog) {
        // A missing connection is reported as BadState, not BadRequest.
        val connection = interappRepository.getConnection(dataQueryLog.connectionId) ?: throw InterappException.BadState("Valid connection not found")
        val connectionPublicKey = interappRepository.getConnectionPublicKey(connection)

        val signature = connectionPublicKey.getPrimitive(com.google.crypto.tink.PublicKeyVerify::class.java)
        try {
            // Decoding happens inside the try, so an IllegalArgumentException from malformed input
            // becomes the "Malformed" BadRequest, while a failed verification becomes the
            // "Signature verification failed" one.
            signature.verify(com.google.crypto.tink.subtle.Base64.decode(tokenSignature), com.google.crypto.tink.subtle.Base64.decode(token))
        } catch (e: GeneralSecurityException) {
            throw InterappException.BadRequest("Signature verification failed")
        } catch (e: IllegalArgumentException) {
            throw InterappException.BadRequest("Malformed token and token signature")
        }
    }
}
