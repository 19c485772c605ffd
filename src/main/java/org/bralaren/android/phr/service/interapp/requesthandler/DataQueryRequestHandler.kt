/*
 * Answers another app's data query. It reads the request from the intent and identifies the caller
 * by the package that created the request's pending intent. Through the service model it decodes
 * and checks the connection token, the connection and the query, then logs the query. It returns a
 * signed JWT, built from the response URI, through the request's result receiver. Each step runs
 * only after the previous one succeeds, so a thrown exception ends the flow and no OK result is
 * sent.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.dataquery.request.DataQueryRequest
import org.bralaren.android.common.interapp.dataquery.response.DataQueryResponse
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.service.interapp.InterappServiceModel

class DataQueryRequestHandler: BaseRequestHandler<InterappServiceModel>() {

    // Known interapp failures pass through unchanged; anything else goes to the base handler.
    override val exceptionHandler: (Throwable) -> InterappException
        get() = {
            when (it) {
                is InterappException.ConnectionExpired,
                is InterappException.ClientApplicationValidationFailed,
                is InterappException.BadRequest,
                is InterappException.ExceedsRequestedScope
                -> it as InterappException
                else -> super.exceptionHandler(it)
            }
        }

    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        serviceModel: InterappServiceModel
    ) {
        val request = DataQueryRequest.fromIntent(intent)
        // The creator package of the pending intent serves as the client id for every later check.
        // If it is null, the request is rejected as a bad request.
        val clientApplicationId = request.pendingIntent.creatorPackage ?: throw InterappException.BadRequest()
        // The connection JWT is decoded against the client id, and the payload it yields names the
        // connection this caller is using.
        val connectionJwtPayload =  serviceModel.decodeConnectionJwt(
            connectionJWT = request.connectionJWT,
            clientApplicationIdentifier = clientApplicationId
        )
        // Only an id taken from a decoded token is parsed and looked up.
        val connectionId = Identifier.parse<Connection>(connectionJwtPayload.connectionIdentifier)
        // An unknown connection is reported as exceeding the requested scope, which the exception
        // handler passes through unchanged.
        val connection = serviceModel.getConnection(connectionId) ?: throw InterappException.ExceedsRequestedScope()
        // This check runs before the query JWT is decoded, so a connection that fails it never has
        // its query read.
        serviceModel.validateConnection(clientApplicationId, connection)

        // The query is decoded with both the connection id and the client id, then checked against
        // the connection.
        val dataQuery = serviceModel.decodeDataQuery(connectionId, request.dataQueryJWT, clientApplicationId)

        serviceModel.validateDataQuery(dataQuery, connection)

        // The log entry is created before the response exists and is passed into the response URI.
        val log = serviceModel.createDataQueryRequestLog(connection, dataQuery)

        // The issuer is this app's package and the audience is the client id. The JWT uses the
        // connection's signing keyset and the client's public keyset, which is read from bytes
        // stored on the connection.
        val resultJwt = serviceModel.buildDataQueryResponseUri(dataQuery, log)
            .createSignedJwt(
                issuer = serviceModel.packageName,
                audience = clientApplicationId,
                publicEncryptionKeyset = CryptoHelpers.readKeysetHandleNoSecret(connection.clientConnectionPublicEncryptionKeysetHandleBytes),
                privateSigningKeyset = serviceModel.getConnectionSigningKeyset(connection),
            )

        val response = DataQueryResponse(resultJwt)

        // The result is sent only after every step above has succeeded, with the signed JWT in the
        // bundle.
        request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
    }

}
