/*
 * Fragment helpers for hiding the soft keyboard, sharing one slide-animation NavOptions and
 * building the AppViewModelFactory from the application's singletons. The keyboard helper quietly
 * does nothing when the fragment has no activity or no focused view. The factory helper needs an
 * attached fragment, because requireContext throws IllegalStateException otherwise, and it needs
 * an application context that is PHRApplication.
 */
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
    // The focused view is null when nothing has focus or when the fragment is detached, so the let
    // block is skipped.
    val view = this.activity?.currentFocus
    view?.let { v ->
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }
}

/**
 * The getter builds a fresh NavOptions on each read: forward navigation slides the new screen in
 * from the right and the old one out left, and popping reverses both directions.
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
 * The application instance is also passed as an argument in its own right, and the other values
 * are its fields, so every fragment gets the same shared singletons.
 */
fun Fragment.getVmFactory(): AppViewModelFactory {
    val app = requireContext().applicationContext as PHRApplication
    // Arguments are positional, in the order of the AppViewModelFactory constructor.
    return AppViewModelFactory(
        app.userRepository,
        app.screenLockRepository,
        app.smartDataProviderRepository,
        app.fhirFetchDataSourceRepository,
        app.fhirRecordsDataSourceRepository,
        app.fhirRecordsDataStoreRepository,
        app.audienceResolver,
        app.authorizationServiceFactory,
        app.resetDataService,
        app.dataFetchWorker,
        app.providerSyncWorker,
        app.clientApplicationSyncWorker,
        app.connectedAppAuditWorker,
        app.dataGroupRepository,
        app.dataGroupManager,
        app.interappRepository,
        app.exportRecordsRepository,
        app.logRepository,
        app.fhirResourceValidatorFactory,
        app.rootDetectionRepository,
        app.resourceSummarizer,
        app.dataMigrationWorker,
        app.remoteConfigRepository,
        app.version,
        app.timeSyncWorker,
        app.remoteClockSyncService,
        app.readDataGroupSyncWorker,
        app.notificationService,
        app.launchContextRepository,
        app.didRepository,
        app.fhirContextFactory,
        app.timeProvider,
        app.conformanceDeviationManager,
        app.connectivityStatusProvider,
        app.issuerDao,
        app.preferenceRepository,
        app,
        app.healthCardsDataSourceRepository,
        app.externalWalletRepository,
        app.vaccineRepository,
        app.shlDao,
        app.ipsStoreRemoteRepository,
        app.privacyPolicyConsentDao,
        app.timelineLogDao,
        app.cloudStorageRepository
    )
}
