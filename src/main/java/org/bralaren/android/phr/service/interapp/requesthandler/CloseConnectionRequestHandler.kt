/*
 * Closes another app's connection when that app asks for it. The caller is identified by the
 * package that created the request's pending intent. The connection named in the caller's
 * connection token is looked up and must belong to that same package. The caller's nonce is
 * checked with the connection keyset before the connection is closed. The same nonce is then
 * signed with the connection signing keyset and sent back through the request's response receiver
 * with an OK result code.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import java.util.Date
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.connection.closeconnection.CloseConnectionRequest
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.interapp.nonce.NonceJWTResponse
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.service.interapp.InterappServiceModel

class CloseConnectionRequestHandler : BaseRequestHandler<InterappServiceModel>() {
    override suspend fun requestSpecificHandler(context: Context, intent: Intent, requestHandlerDelegate: InterappServiceModel) {
        val closeConnectionRequest = CloseConnectionRequest.fromIntent(intent)

        // A null creator package means the caller can't be identified, so the request is rejected
        // before any token is decoded.
        val clientPackageName = closeConnectionRequest.pendingIntent.creatorPackage
            ?: throw InterappException.BadRequest()

        val connectionJWT = requestHandlerDelegate.decodeConnectionJwt(closeConnectionRequest.connectionJWT, clientPackageName)
        val connectionIdentifier = Identifier.parse<Connection>(connectionJWT.connectionIdentifier)
        val connection = requestHandlerDelegate.getConnection(connectionIdentifier)
            ?: throw InterappException.BadRequest()

        // A valid token for a connection owned by another package must not let this caller close
        // that connection.
        if (connection.appId != clientPackageName) {
            throw InterappException.BadRequest()
        }

        // The nonce is parsed before closing, so if verifyAndParse throws, closeConnection is
        // never reached and the connection stays as it was.
        val nonceJWT = NonceJWT.verifyAndParse(closeConnectionRequest.nonceJWT, clientPackageName, requestHandlerDelegate.packageName, requestHandlerDelegate.getConnectionKeyset(connection))
        requestHandlerDelegate.closeConnection(connectionIdentifier)

        val connectionSigningKeyset = requestHandlerDelegate.getConnectionSigningKeyset(connection)
        // The signed nonce expires five minutes from now
        val signedNonceJWT = NonceJWT(nonceJWT.nonce).sign(requestHandlerDelegate.packageName, clientPackageName, Date(Date().time + 300000L), connectionSigningKeyset)
        val response = NonceJWTResponse(signedNonceJWT)
        closeConnectionRequest.responseReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
    }
}
