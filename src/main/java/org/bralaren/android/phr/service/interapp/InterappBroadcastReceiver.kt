/*
 * Receives inter-app request broadcasts and routes each one by its action string to a request
 * handler, inside goAsync on Dispatchers.IO. onReceive builds the service model factory once from
 * the application context. The handler for the matched action gets that context, the original
 * intent and a service model made for this call. Identity token requests get an
 * IdentityTokenServiceModel, and every other known action gets an InterappServiceModel. An action
 * that matches no branch is only logged.
 */
package org.bralaren.android.phr.service.interapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.beginauthorization.BeginAuthorizationRequest
import org.bralaren.android.common.interapp.checkauthorization.CheckAuthorizationStatusRequest
import org.bralaren.android.common.interapp.completeauthorization.CompleteAuthorizationRequest
import org.bralaren.android.common.interapp.connection.closeconnection.CloseConnectionRequest
import org.bralaren.android.common.interapp.dataquery.request.DataQueryRequest
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenServiceModel
import org.bralaren.android.common.interapp.nonce.NonceJWTRequest
import org.bralaren.android.common.interapp.notification.ChangeNotificationSubscriptionRequest
import org.bralaren.android.common.interapp.refreshdatasources.RefreshDataSourcesRequest
import org.bralaren.android.common.interapp.singleauthorization.SingleAuthorizationRequest
import org.bralaren.android.phr.service.interapp.requesthandler.BeginAuthorizationRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.ChangeNotificationSubscriptionRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.CheckAuthorizationStatusRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.CloseConnectionRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.CompleteAuthorizationRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.DataQueryRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.IdentityTokenRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.NonceJWTRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.RefreshDataSourcesRequestHandler
import org.bralaren.android.phr.service.interapp.requesthandler.SingleAuthorizationRequestHandler
import org.bralaren.android.phr.util.getServiceModelFactory
import org.bralaren.android.phr.util.goAsync
import timber.log.Timber

/**
 * Entry point of the inter-app protocol: client apps send their requests here as explicit
 * broadcasts, and each action is handed to its request handler with a fresh service model. The
 * handlers answer through the ResultReceiver carried by the request.
 */
class InterappBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The handlers get the application context, which stays valid for the whole process,
        // rather than the context handed to onReceive.
        val appContext = context.applicationContext
        // The factory is made once per broadcast and shared by whichever branch runs.
        val factory = getServiceModelFactory(appContext)
        // A function rather than a model: each call builds a new InterappServiceModel, so only the
        // branch that runs creates one and no two broadcasts share a model.
        val interappModel = { factory.createServiceModel(InterappServiceModel::class.java) }

        // The broadcast stays pending until the handler has answered.
        goAsync(GlobalScope, Dispatchers.IO) {
            // Actions are compared as plain strings; a broadcast with no action has a null action,
            // matches no branch and is only logged.
            when (intent.action) {
                // The only branch that takes an IdentityTokenServiceModel, made straight from the
                // factory; its action string comes from InterappAction, not from a request class.
                InterappAction.IDENTITY_TOKEN_REQUEST.actionString ->
                    IdentityTokenRequestHandler().handleRequest(
                        appContext, intent, factory.createServiceModel(IdentityTokenServiceModel::class.java)
                    )
                // From here on each branch builds a fresh handler and a fresh InterappServiceModel
                // for this one intent.
                NonceJWTRequest.action.actionString ->
                    NonceJWTRequestHandler().handleRequest(appContext, intent, interappModel())
                BeginAuthorizationRequest.action.actionString ->
                    BeginAuthorizationRequestHandler().handleRequest(appContext, intent, interappModel())
                CompleteAuthorizationRequest.action.actionString ->
                    CompleteAuthorizationRequestHandler().handleRequest(appContext, intent, interappModel())
                SingleAuthorizationRequest.action.actionString ->
                    SingleAuthorizationRequestHandler().handleRequest(appContext, intent, interappModel())
                CheckAuthorizationStatusRequest.action.actionString ->
                    CheckAuthorizationStatusRequestHandler().handleRequest(appContext, intent, interappModel())
                DataQueryRequest.action.actionString ->
                    DataQueryRequestHandler().handleRequest(appContext, intent, interappModel())
                CloseConnectionRequest.action.actionString ->
                    CloseConnectionRequestHandler().handleRequest(appContext, intent, interappModel())
                ChangeNotificationSubscriptionRequest.action.actionString ->
                    ChangeNotificationSubscriptionRequestHandler().handleRequest(appContext, intent, interappModel())
                RefreshDataSourcesRequest.action.actionString ->
                    RefreshDataSourcesRequestHandler().handleRequest(appContext, intent, interappModel())
                else -> Timber.w("Ignoring unknown interapp action ${intent.action}")
            }
        }
    }
}
