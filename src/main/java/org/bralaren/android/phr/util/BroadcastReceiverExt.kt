/*
 * Gives broadcast receivers two helpers: one builds a ServiceModelFactory from the repositories,
 * DAO and workers held by the application object, and the other runs receiver work in a coroutine
 * while keeping the broadcast open. The factory helper casts the context it is given, so callers
 * must pass the application instance.
 */
package org.bralaren.android.phr.util

import android.content.BroadcastReceiver
import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.service.ServiceModelFactory

fun BroadcastReceiver.getServiceModelFactory(context: Context): ServiceModelFactory {
    // Any other Context fails this cast with a ClassCastException, including one that only wraps
    // the application.
    val app = context as PHRApplication
    return ServiceModelFactory(
        userRepository = app.userRepository,
        screenLockRepository = app.screenLockRepository,
        dataProviderRepository = app.smartDataProviderRepository,
        identityTokenRepository = app.identityTokenRepository,
        dataGroupRepository = app.dataGroupRepository,
        interappRepository = app.interappRepository,
        rootDetectionRepository = app.rootDetectionRepository,
        logRepository = app.logRepository,
        dataFetchManager = app.dataFetchWorker,
        timeProvider = app.timeProvider,
        singleAuthorizationLaunchRequestDao = app.singleAuthorizationLaunchRequestDao
    )
}

// Runs the block on the given dispatcher and finishes the pending broadcast once it completes.
fun BroadcastReceiver.goAsync(
    coroutineScope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    block: suspend () -> Unit
) {
    // This resolves to the framework's no-argument goAsync, not this extension; finish runs on any
    // completion, whether the block returns, throws or is cancelled.
    val pendingResult = goAsync()
    coroutineScope.launch(dispatcher) {
        block()
    }.invokeOnCompletion { pendingResult.finish() }
}
