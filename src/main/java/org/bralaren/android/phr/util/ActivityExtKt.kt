/*
 * Two Activity helpers read state outside the activity itself: one hides the soft keyboard for
 * whichever view has focus, and the other builds an AppViewModelFactory. The factory helper reads
 * each dependency from the application object and passes them to the constructor in positional
 * order. That helper needs the application context to be a PHRApplication. If it is not, the first
 * cast throws a ClassCastException and no factory is built.
 */
package org.bralaren.android.phr.util

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import org.bralaren.android.phr.AppViewModelFactory
import org.bralaren.android.phr.PHRApplication

/**
 * Does nothing when no view has focus, when no input method service is returned, or when the input
 * method is not accepting text; only then is the keyboard left alone.
 */
fun Activity.dismissKeyboard() {
    // currentFocus is null when nothing in the window holds focus, for example before any text
    // field has been tapped.
    val view: View? = currentFocus
    if (view != null) {
        // The nullable cast lets a null service result reach the check below as null instead of
        // throwing at the cast.
        val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && imm.isAcceptingText) {
            // The focused view's window token identifies the window whose input is hidden; flags
            // of 0 request no special hide conditions.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

/**
 * Builds a new factory on every call from whatever the application object's properties return at
 * that moment.
 */
fun Activity.getVmFactory(): AppViewModelFactory {
    // Every line below repeats the same cast of applicationContext to PHRApplication, so all of
    // them depend on that application class being in use.
    val userRepository = ((this.applicationContext) as PHRApplication).userRepository
    val store = ((this.applicationContext) as PHRApplication).screenLockRepository
    val dataProviderRepository = ((this.applicationContext) as PHRApplication).smartDataProviderRepository
    val dataSourceFetchRepository = ((this.applicationContext) as PHRApplication).fhirFetchDataSourceRepository
    val recordsDataSourceRepository = ((this.applicationContext) as PHRApplication).fhirRecordsDataSourceRepository
    val recordsDataStoreRepository = ((this.applicationContext) as PHRApplication).fhirRecordsDataStoreRepository
    val audienceResolver = ((this.applicationContext) as PHRApplication).audienceResolver
    val authorizationServiceFactory = ((this.applicationContext) as PHRApplication).authorizationServiceFactory
    val resetDataService = ((this.applicationContext) as PHRApplication).resetDataService
    // Several locals take a different name from the property they read: fetchManager holds
    // dataFetchWorker, and the next three hold worker properties; the constructor receives them
    // positionally, so only their order matters.
    val fetchManager = ((this.applicationContext) as PHRApplication).dataFetchWorker
    val providerSyncScheduler = ((this.applicationContext) as PHRApplication).providerSyncWorker
    val clientApplicationSync = ((this.applicationContext) as PHRApplication).clientApplicationSyncWorker
    val connectedAppAudit = ((this.applicationContext) as PHRApplication).connectedAppAuditWorker
    val datagroupRepository = ((this.applicationContext) as PHRApplication).dataGroupRepository
    val datagroupManager = ((this.applicationContext) as PHRApplication).dataGroupManager
    val interappRepository = ((this.applicationContext) as PHRApplication).interappRepository
    val exportRecordsRepository = ((this.applicationContext) as PHRApplication).exportRecordsRepository
    val logRepository = ((this.applicationContext) as PHRApplication).logRepository
    val resourceValidatorFactory = ((this.applicationContext) as PHRApplication).fhirResourceValidatorFactory
    val rootDetectionRepository = ((this.applicationContext) as PHRApplication).rootDetectionRepository
    val resourceSummarizer = ((this.applicationContext) as PHRApplication).resourceSummarizer
    val dataMigrationScheduler = ((this.applicationContext) as PHRApplication).dataMigrationWorker
    val remoteConfigRepository = ((this.applicationContext) as PHRApplication).remoteConfigRepository
    // The app's version value is handed to the factory like any other dependency.
    val semanticVersion = ((this.applicationContext) as PHRApplication).version
    val timeSyncWorker = ((this.applicationContext) as PHRApplication).timeSyncWorker
    val clockSyncService = ((this.applicationContext) as PHRApplication).remoteClockSyncService
    val readDataGroupSyncScheduler = ((this.applicationContext) as PHRApplication).readDataGroupSyncWorker
    // The local called contextLifecycleHandler holds notificationService, and that value is what
    // the factory receives in this position.
    val contextLifecycleHandler = ((this.applicationContext) as PHRApplication).notificationService
    val launchContextRepository = ((this.applicationContext) as PHRApplication).launchContextRepository
    val didRepository = ((this.applicationContext) as PHRApplication).didRepository
    val fhirContextFactory = ((this.applicationContext) as PHRApplication).fhirContextFactory
    val timeProvider = ((this.applicationContext) as PHRApplication).timeProvider
    val conformanceDeviationManager = ((this.applicationContext) as PHRApplication).conformanceDeviationManager
    val connectivityStatusProvider = ((this.applicationContext) as PHRApplication).connectivityStatusProvider
    val issuerDao = ((this.applicationContext) as PHRApplication).issuerDao
    val preferenceRepository = ((this.applicationContext) as PHRApplication).preferenceRepository
    val healthCardsDataSourceRepository = ((this.applicationContext) as PHRApplication).healthCardsDataSourceRepository
    val externalWalletRepository = ((this.applicationContext) as PHRApplication).externalWalletRepository
    val vaccineRepository = ((this.applicationContext) as PHRApplication).vaccineRepository
    val shlDao = ((this.applicationContext) as PHRApplication).shlDao
    val ipsStoreRemoteRepository = ((this.applicationContext) as PHRApplication).ipsStoreRemoteRepository
    val privacyPolicyConsentDao = ((this.applicationContext) as PHRApplication).privacyPolicyConsentDao
    val timelineLogDao = ((this.applicationContext) as PHRApplication).timelineLogDao
    val cloudStorageRepository = ((this.applicationContext) as PHRApplication).cloudStorageRepository

    // Arguments are positional and must match the AppViewModelFactory constructor's order,
    // including applicationContext between preferenceRepository and
    // healthCardsDataSourceRepository. A new dependency must be read above and inserted at its
    // matching position.
    return AppViewModelFactory(
        userRepository, store, dataProviderRepository, dataSourceFetchRepository,
        recordsDataSourceRepository, recordsDataStoreRepository,
        audienceResolver, authorizationServiceFactory, resetDataService,
        fetchManager, providerSyncScheduler, clientApplicationSync, connectedAppAudit,
        datagroupRepository, datagroupManager, interappRepository, exportRecordsRepository,
        logRepository, resourceValidatorFactory, rootDetectionRepository, resourceSummarizer,
        dataMigrationScheduler, remoteConfigRepository, semanticVersion, timeSyncWorker,
        clockSyncService, readDataGroupSyncScheduler, contextLifecycleHandler,
        launchContextRepository, didRepository, fhirContextFactory, timeProvider,
        conformanceDeviationManager, connectivityStatusProvider, issuerDao,
        preferenceRepository, applicationContext, healthCardsDataSourceRepository, externalWalletRepository,
        vaccineRepository, shlDao, ipsStoreRemoteRepository, privacyPolicyConsentDao,
        timelineLogDao, cloudStorageRepository
    )
}
