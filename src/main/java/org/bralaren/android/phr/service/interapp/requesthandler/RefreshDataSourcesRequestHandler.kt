/*
 * Handles an inter-app request to refresh data sources. It reads the request from the intent and
 * checks the caller against the connection and the nonce. Only then does it refresh and report OK
 * through the request's result receiver. Every failed check throws BadRequest, so no refresh runs
 * and no OK is sent.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import android.os.Bundle

import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.interapp.refreshdatasources.RefreshDataSourcesRequest
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.service.interapp.InterappServiceModel

import timber.log.Timber

class RefreshDataSourcesRequestHandler : BaseRequestHandler<InterappServiceModel>() {
    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        model: InterappServiceModel
    ) {
        val refreshDataSourcesRequest = RefreshDataSourcesRequest.fromIntent(intent)
        // The caller is identified by the pending intent's creator package, and a request without
        // one is rejected.
        val callingPackageName =
            refreshDataSourcesRequest.pendingIntent.creatorPackage ?: throw InterappException.BadRequest()

        val connectionJwt = model.decodeConnectionJwt(refreshDataSourcesRequest.connectionJWT, callingPackageName)
        val connection = model.getConnection(Identifier.parse(connectionJwt.connectionIdentifier))
            ?: throw InterappException.BadRequest()
        // The connection named in the decoded JWT must belong to the same package that created the
        // pending intent.
        if (connection.appId != callingPackageName) {
            throw InterappException.BadRequest()
        }
        // Any failure to verify the nonce, whatever its type, is turned into BadRequest.
        try {
            NonceJWT.verifyAndParse(refreshDataSourcesRequest.nonceJWT, callingPackageName, model.packageName, model.getConnectionKeyset(connection))
        } catch ( err: Throwable ) {
            throw InterappException.BadRequest()
        }
        if ( !model.isAppEligibleToRequestDataSourceRefresh(connection)) {
            throw InterappException.BadRequest("Requesting app is ineligible to request data source refresh")
        }
        Timber.d("Initiating data source refresh")
        model.refreshDataSources(connection)
        // OK is sent with an empty bundle only after refreshDataSources returns.
        refreshDataSourcesRequest.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, Bundle())
    }
}
