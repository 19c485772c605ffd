package org.bralaren.android.phr.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import org.bralaren.android.phr.AppViewModelFactory
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R

fun Fragment.dismissKeyboard() {
    // With no activity attached or no focused view there is nothing to hide, so the call does
    // nothing.
    val view = this.activity?.currentFocus
    view?.let { v ->
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && imm.isAcceptingText) {
            // Reached only while the input method is accepting text; the focused view's window
            // token identifies which window to hide it from.
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
}

/**
 * Each read builds fresh options; pop animations mirror the forward ones so going back slides in
 * the opposite direction.
 */
val Fragment.defaultNavOptions: NavOptions
    get() = navOptions {
        anim {
            enter = R.anim.slide_in_right
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_left
            popExit = R.anim.slide_out_right
        }
    }

/**
 * Builds a new factory on every call, wiring each dependency from the application's properties.
 */
fun Fragment.getVmFactory(): AppViewModelFactory {
    // requireContext throws IllegalStateException when the fragment is not attached, and the cast
    // fails unless the application class is PHRApplication.
    val app = requireContext().applicationContext as PHRApplication
    return AppViewModelFactory(
        userRepository = app.userRepository,
        screenLockRepository = app.screenLockRepository,
        smartDataProviderRepository = app.smartDataProviderRepository,
        fhirFetchDataSourceRepository = app.fhirFetchDataSourceRepository,
        fhirRecordsDataSourceRepository = app.fhirRecordsDataSourceRepository,
        fhirRecordsDataStoreRepository = app.fhirRecordsDataStoreRepository,
        authRepository = app.authRepository,
        authorizationServiceFactory = app.appUtil,
        syncSettings = app.syncSettings,
        dataFetchManager = app.dataFetchWorker,
        providerSyncScheduler = app.providerSyncWorker,
        clientApplicationSyncScheduler = app.clientApplicationSyncWorker,
        connectedAppAuditScheduler = app.connectedAppAuditWorker,
        dataGroupRepository = app.dataGroupRepository,
        dataGroupManager = app.dataGroupManager,
        interappRepository = app.interappRepository,
        exportRecordsRepository = app.exportRecordsRepository,
        logRepository = app.logRepository,
        validatorFactory = app.fhirResourceValidatorFactory,
        rootDetectionRepository = app.rootDetectionRepository,
        dataStore = app.dataStore,
        dataMigrationScheduler = app.dataMigrationWorker,
        remoteConfigRepository = app.remoteConfigRepository,
        version = app.version,
        timeSyncWorker = app.timeSyncWorker,
        remoteClockSyncService = app.remoteClockSyncService,
        readDataGroupSyncScheduler = app.readDataGroupSyncWorker,
        appInitializer = app.appInitializer,
        launchContextRepository = app.launchContextRepository,
        didRepository = app.didRepository,
        fhirContextFactory = app.fhirContextFactory,
        timeProvider = app.timeProvider,
        conformanceDeviationManager = app.conformanceDeviationManager,
        messageHub = app.messageHub
    )
}
