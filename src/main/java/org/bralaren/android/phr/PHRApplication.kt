/*
 * The application entry point, which sets up process-wide libraries at start and exposes the app's
 * services as properties. Each service property is a getter that asks the locator again on every
 * read, passing this application where the locator needs a context. Whether repeated reads return
 * the same object depends on the locator. onCreate initializes time-zone data and Tink, turns on
 * optional logging and error reporting, launches background jobs for analytics consent, clock sync
 * and master key setup, registers the time provider, creates the notification channel and restarts
 * Koin with the cloud, sync and mHealth services.
 */
package org.bralaren.android.phr

import android.app.Application

import com.google.crypto.tink.config.TinkConfig
import com.jakewharton.threetenabp.AndroidThreeTen

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.data.SemanticVersion
import org.bralaren.android.phr.data.user.PreferenceKey
import org.bralaren.android.phr.data.user.PreferenceValue
import org.bralaren.android.phr.service.SentryWrapper
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

import timber.log.Timber

class PHRApplication: Application() {

    /**
     * ServiceLocatorImpl.instance is read once, on the first use of component, and kept for the
     * life of this object.
     */
    private val lazyComponent by lazy {
        ServiceLocatorImpl.instance
    }

    /**
     * The !! makes construction fail with a NullPointerException if parse returns null for this
     * string.
     */
    val version = SemanticVersion.parse("0.4.10")!!

    /**
     * These getters hold no state of their own, and every access calls the locator method again.
     */
    val notificationService get() = component.getLifecycleManager(this)
    val authorizationServiceFactory get() = component.getPhrUtils(this)
    val audienceResolver get() = component.getDefaultDeviceChecker()
    val clientApplicationSyncWorker get() = component.getClientApplicationSyncWorker(this)
    val connectedAppAuditWorker get() = component.getConnectedAppAuditWorker(this)
    /**
     * Every service getter reads component, so all of them share the single instance held by
     * lazyComponent.
     */
    val component get() =  lazyComponent
    val conformanceDeviationManager get() = component.getConformanceDeviationManager(this)
    val dataFetchWorker get() = component.getDataFetchWorker(this)
    val dataGroupManager get() = component.getDataGroupManager(this)
    val dataGroupRepository get() = component.getDataGroupRepository(this)
    val dataMigrationWorker get() = component.getDataMigrationWorker(this)
    val resourceSummarizer get() = component.getResourceInflatorFactory(this)
    val didRepository get() = component.getDidRepository(this)
    val exportRecordsRepository get() = component.getExportRecordsRepository(this)
    val fhirContextFactory get() = component.getFhirContextFactory(this)
    val fhirFetchDataSourceRepository get() = component.getFhirFetchDataSourceRepository(this)
    val fhirRecordsDataSourceRepository get() = component.getFhirRecordsDataSourceRepository(this)
    val fhirRecordsDataStoreRepository get() = component.getFhirRecordsDataStoreRepository(this)
    val fhirResourceValidatorFactory get() = component.getResourceValidatorFactory(this)
    val identityTokenRepository get() = component.getIdentityTokenRepository(this)
    val issuerClient get() = component.getIssuerClient(this)
    val issuerDao get() = component.getIssuerDao(this)
    val singleAuthorizationLaunchRequestDao get() = component.getSingleAuthorizationLaunchRequestDao(this)
    val interappRepository get() = component.getInterappRepository(this)
    val launchContextRepository get() = component.getLaunchContextRepository(this)
    val logRepository get() = component.getLogRepository(this)
    /**
     * This getter and a few others call locator methods that take no application argument.
     */
    val connectivityStatusProvider get() = component.createAppEventSink()
    val providerSyncWorker get() = component.getProviderSyncWorker(this)
    val readDataGroupSyncWorker get() = component.getReadDataGroupSyncWorker(this)
    val remoteClockSyncService get() = component.getRemoteClockSyncService(this)
    val remoteConfigRepository get() = component.getRemoteConfigRepository(this)
    val rootDetectionRepository get() = component.getRootDetectionRepository(this)
    val screenLockRepository get() = component.getScreenLockRepository(this)
    val errorLogger get() = component.getAppHelper(this)
    val smartDataProviderRepository get() = component.getSmartDataProviderRepository(this)
    val resetDataService get() = component.getAppInitializer()
    val timeProvider get() = component.getTimeProvider()
    val timeSyncWorker get() = component.getTimeSyncWorker(this)
    val userRepository get() = component.getUserRepository(this)
    val vaccineRepository get() = component.getVaccineRepository(this)
    val vaccineSyncLog get() = component.getVaccineSyncLogDataSource(this)
    val preferenceRepository get() = component.getPreferenceRepository(this)
    val healthCardsDataSourceRepository get() = component.getHealthCardsDataSourceRepository(this)
    val externalWalletRepository get() = component.getExternalWalletRepository(this)
    val shlDao get() = component.getShlDao(this)
    val ipsStoreRemoteRepository get() = component.getIpsStoreRemoteRepository()
    val privacyPolicyConsentDao get() = component.getPrivacyPolicyConsentDao(this)
    val timelineLogDao get() = component.getTimelineLogDao(this)
    val cloudStorageRepository get() = component.cloudStorageRepository(this)

    override fun onCreate() {
        super.onCreate()
        // AndroidThreeTen loads its time-zone data from this context, and this must happen before
        // any threetenabp date code runs.
        AndroidThreeTen.init(this)
        // Registers Tink's primitives before any of the launched jobs below can use keysets or
        // AEADs, such as the master key setup.
        TinkConfig.register()

        if (BuildConfig.LOGGING_ENABLED) {
            /**  Plant a tree. */
            Timber.plant(Timber.DebugTree())
        }

        // Crash and usage reporting, disabled without a sentry.dsn setting; the user's stored
        // usage-reporting choice decides whether UX events go to it.
        SentryWrapper.initialize(this)
        // Runs on GlobalScope, tied to no lifecycle, and onCreate does not wait for it. The flag
        // is true only when the stored consent equals YES, so any other stored value, including a
        // missing one, leaves reporting off.
        GlobalScope.launch {
            AnalyticsTracker.uxReportingEnabled = preferenceRepository.getPreference(PreferenceKey.UXReportingConsent) == PreferenceValue.YES
        }

        GlobalScope.launch {
            // Clock sync runs alongside the other launched jobs, and nothing here waits for it to
            // finish.
            remoteClockSyncService.sync()
        }
        // The inter-app master key pair (nonces, launch and connection tokens) is made on the first
        // start and kept after.
        GlobalScope.launch {
            // Builds the initializer with the locator's master key provider and runs it at once
            // through its invoke operator.
            MasterKeyInitializer(component.masterKeyProvider(this@PHRApplication))()
        }

        // Registered before createChannel, so code run from there finds this provider.
        SynchronizedTime.setTimeProvider(timeProvider)

        // The channel is created through the object that getLifecycleManager returns, after the
        // time provider is set.
        notificationService.createChannel(this)

        // The cloud sharing and mHealth fetch workers take their services from Koin. A new
        // application object (as each Robolectric test makes) replaces the previous one's container.
        stopKoin()
        // Koin singles are created lazily, so each service below calls the locator on its first
        // request and is then reused by Koin until the next stopKoin.
        startKoin {
            modules(module {
                single { component.getCloudStorageService(this@PHRApplication) }
                single { component.getSyncService(this@PHRApplication) }
                single { component.getMHealthFetchService(this@PHRApplication) }
            })
        }
    }
}
