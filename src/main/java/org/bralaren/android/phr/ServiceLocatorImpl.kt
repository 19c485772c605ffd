/*
 * Builds and caches the app's whole object graph by hand. At the base sit one SQLCipher-encrypted
 * Room database, one namespaced key-value store over that database's key-value table, one crypto
 * provider and one Android Keystore wrapper, and every repository, DAO getter and client is
 * assembled on top of these. The getX methods are the entry points: they return a registered or
 * cached field or fall back to a provider, while several others build a fresh object on every
 * call. Endpoints and partner ids come from JVM system properties read at build time, with fixed
 * fallbacks. One monitor guards every cached field, and resetRepository empties the database and
 * drops the cached repositories so they are rebuilt over empty tables.
 */
package org.bralaren.android.phr

import android.app.Application
import android.content.Context
import org.bralaren.android.phr.data.mhealth.datasource.DefaultMHealthDataSourceRepository
import org.bralaren.android.phr.data.mhealth.datasource.MHealthDataSourceRepository
import org.bralaren.android.phr.data.mhealth.datastore.DefaultMHealthDataStoreRepository
import org.bralaren.android.phr.data.mhealth.fetch.DefaultMHealthFetchRepository
import org.bralaren.android.phr.data.mhealth.fetch.DefaultMHealthFetchService
import org.bralaren.android.phr.data.mhealth.mapper.DefaultMHealthResourceMapperFactory
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthUIResourceManager
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimFactory
import org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim
import org.bralaren.android.phr.data.mhealth.shims.omron.OmronShim
import org.bralaren.android.phr.worker.datafetch.FetchService
import androidx.room.Room
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.common.connection.OKHTTPConnectionSpecs
import org.bralaren.android.common.interapp.identitytoken.data.datasource.DefaultAppIdentityTokenDataSource
import org.bralaren.android.common.interapp.identitytoken.data.datasource.DefaultIdentityTokenVerifier
import org.bralaren.android.common.interapp.identitytoken.data.datasource.DefaultMyIdentityTokenDataSource
import org.bralaren.android.common.interapp.identitytoken.data.repository.DefaultIdentityTokenRepository
import org.bralaren.android.common.interapp.identitytoken.data.repository.IdentityTokenRepository
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenServiceClient
import org.bralaren.android.common.interapp.keystore.DefaultMasterKeyProvider
import org.bralaren.android.common.interapp.keystore.MasterKeyProvider
import org.bralaren.android.common.keyvaluestore.ConcreteKeyValueStore
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore
import org.bralaren.android.common.keyvaluestore.SecureNamespacedKeyValueStore
import org.bralaren.android.common.keyvaluestore.room.KeyValueLocalDataStore
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.common.time.clocksync.DefaultRemoteClockSyncService
import org.bralaren.android.common.time.provider.DefaultTimeProvider
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.common.util.DefaultCryptoProvider
import org.bralaren.android.common.util.DatabasePassphraseManager
import org.bralaren.android.common.util.SynchronizedAndroidKeystoreKmsClientWrapper
import org.bralaren.android.phr.contentprovider.exportvc.VcArchiveStore
import org.bralaren.android.phr.data.TransactionRunner
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.databases.Migrations
import org.bralaren.android.phr.data.databases.PHRRoomDatabase
import org.bralaren.android.phr.data.databases.PHRRoomDatabaseConfiguration
import org.bralaren.android.phr.data.dataprovider.DefaultDataProviderLocalDataSource
import org.bralaren.android.phr.data.dataprovider.IssuerDao
import org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao
import org.bralaren.android.phr.data.dataprovider.IssuerClient
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogLocalDataSource
import org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogLocalDataSource
import org.bralaren.android.phr.data.vaccine.DefaultVaccineLocalDataSource
import org.bralaren.android.phr.data.vaccine.DefaultVaccineRemoteDataSource
import org.bralaren.android.phr.data.vaccine.DefaultVaccineRepository
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.common.http.DefaultHTTPService
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao
import org.bralaren.android.phr.data.fhir.ips.store.IPSStoreRemoteRepository
import org.bralaren.android.phr.data.healthcards.DefaultHealthCardsDataSourceRepository
import org.bralaren.android.phr.data.healthcards.HealthCardsDataSourceRepository
import org.bralaren.android.phr.data.user.DefaultPreferenceRepository
import org.bralaren.android.phr.data.user.PreferenceRepository
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao
import org.bralaren.android.phr.data.log.timeline.TimelineLogDao
import org.bralaren.android.phr.data.wallet.DefaultWalletRepository
import org.bralaren.android.phr.data.wallet.ExternalWalletRepository
import org.bralaren.android.phr.data.wallet.VaccinePassGenerator
import org.bralaren.android.phr.data.wallet.google.DefaultGoogleWalletWrapper
import org.bralaren.android.phr.data.wallet.google.shl.GooglePayWalletDataSource
import org.bralaren.android.phr.data.wallet.google.vaccine.GooglePayVaccineDataSource
import org.bralaren.android.phr.data.wallet.samsung.DefaultSamsungWalletWrapper
import org.bralaren.android.phr.data.wallet.samsung.SamsungWalletVaccineDataSource
import org.bralaren.android.phr.service.ips.IPSStoreHTTPClient
import org.bralaren.android.phr.data.cloudsharing.datasource.DefaultCloudStorageLocalDataSource
import org.bralaren.android.phr.data.cloudsharing.datasource.DefaultCloudStorageRemoteDataSource
import org.bralaren.android.phr.data.cloudsharing.repository.CloudStorageRepository
import org.bralaren.android.phr.data.cloudsharing.repository.DefaultCloudStorageRepository
import org.bralaren.android.phr.service.cloud.DefaultCloudStorageAccessTokenRepository
import org.bralaren.android.phr.service.cloud.DefaultCloudStorageHTTPClient
import org.bralaren.android.phr.service.cloud.models.CloudStorageServiceHTTPConfiguration
import org.bralaren.android.phr.service.cloud.models.CloudStorageServiceStaticClientCredentials
import org.bralaren.android.phr.service.cloudsharing.CloudStorageService
import org.bralaren.android.phr.service.cloudsharing.SyncService
import org.bralaren.android.phr.data.dataprovider.DefaultDataProviderRemoteDataSource
import org.bralaren.android.phr.data.dataprovider.DefaultSMARTDataProviderRepository
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthStateLocalDataSource
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderConfigurationRemoteDataSource
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.android.phr.data.did.DefaultDIDDataSource
import org.bralaren.android.phr.data.did.DefaultDIDRepository
import app.did.DefaultDidResolver
import app.http.HttpClientImpl
import verifiable.credentials.sdk.services.siop.api.DefaultSiopService
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.DefaultDataGroupManager
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupReaderFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupWriterFactory
import org.bralaren.android.phr.data.fhir.datagroup.DefaultDataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DefaultDataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator.DSTU2ResourceInflator
import org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator.HAPIFHIRResourceInflatorFactory
import org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator.R4ResourceInflator
import org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator.STU3ResourceInflator
import org.bralaren.android.phr.data.fhir.datasource.DefaultFHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.datastore.DefaultFHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.ArgonautR2ResourceValidator
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.DSTU2ResourceValidator
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.HAPIFHIRResourceValidatorFactory
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.R4ResourceValidator
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.STU3ResourceValidator
import org.bralaren.android.phr.data.fhir.fetch.DefaultFHIRFetchDataSource
import org.bralaren.android.phr.data.fhir.fetch.DefaultFHIRFetchDataSourceRepository
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository
import org.bralaren.android.phr.data.fhir.fetch.query.CernerDSTU2QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.GenericLabDSTU2QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProviderFactory
import org.bralaren.android.phr.data.fhir.fetch.query.LabcorpDSTU2QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.LocalDevDSTU2QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.OpenEpicDSTU2QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.SMARTITDSTU2SandboxQueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.VALighthouseDSTU2QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.r4.HAPIR4QueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.stu3.HAPISTU3QueryProvider
import org.bralaren.android.phr.data.fhir.recordsexport.DefaultExportRecordsRepository
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository
import org.bralaren.android.phr.data.interapp.datasource.DefaultAuthorizationConsentDataSource
import org.bralaren.android.phr.data.interapp.datasource.DefaultAuthorizationLaunchRequestDataSource
import org.bralaren.android.phr.data.interapp.datasource.DefaultAuthorizationResponseCodeDataSource
import org.bralaren.android.phr.data.interapp.datasource.DefaultClientApplicationDataSource
import org.bralaren.android.phr.data.interapp.datasource.DefaultClientApplicationDataStore
import org.bralaren.android.phr.data.interapp.datasource.DefaultConnectionDataSource
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.data.interapp.repository.DefaultInterappRepository
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.launchcontext.DefaultLaunchContextRepository
import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository
import org.bralaren.android.phr.data.launchcontext.PlayServicesInstallReferrerDataSource
import org.bralaren.android.phr.data.log.DefaultLogRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLogLocalDataSource
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLogLocalDataSource
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLogLocalDataSource
import org.bralaren.android.phr.data.log.dataquery.DataQueryLogLocalDataSource
import org.bralaren.android.phr.data.log.datasync.DataSyncStatusLocalDataSource
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLogLocalDataSource
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLogLocalDataSource
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLogLocalDataSource
import org.bralaren.android.phr.data.remoteconfig.DefaultRemoteConfigLocalDataSource
import org.bralaren.android.phr.data.remoteconfig.DefaultRemoteConfigRemoteDataSource
import org.bralaren.android.phr.data.remoteconfig.DefaultRemoteConfigRepository
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.bralaren.android.phr.data.rootdetection.RootDetectionRepository
import org.bralaren.android.phr.data.screenlock.DefaultScreenLockBackoffPolicy
import org.bralaren.android.phr.data.screenlock.DefaultScreenLockRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockAttemptLocalDataSource
import org.bralaren.android.phr.data.screenlock.ScreenLockLocalDataSource
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.user.DefaultUserRepository
import org.bralaren.android.phr.data.user.UserLocalDataSource
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.DefaultUIResourceManager
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.selectprovider.AudienceResolver
import org.bralaren.android.phr.service.ConnectivityStateProvider
import org.bralaren.android.phr.service.ConnectivityStatusProvider
import org.bralaren.android.phr.service.ContextLifecycleHandler
import org.bralaren.android.phr.util.AuthorizationServiceFactory
import org.bralaren.android.phr.util.ErrorLogger
import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncScheduler
import org.bralaren.android.phr.worker.connectedappaudit.ConnectedAppAuditScheduler
import org.bralaren.android.phr.worker.datafetch.FetchManager
import org.bralaren.android.phr.worker.datafetch.FetchManagerFactory
import org.bralaren.android.phr.worker.datamigration.DataMigrationScheduler
import org.bralaren.android.phr.worker.providersync.ProviderSyncScheduler
import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncScheduler
import org.bralaren.android.phr.worker.timesync.TimeSyncWorker

/**
 * The app's one service locator. It opens the one Room database and key-value store, builds each
 * repository, scheduler and service once, and keeps it until [resetRepository].
 *
 * Two kinds of callers share it: the `*Provider` classes build through `provideX(context)` and
 * register the result with `setX(..)`, and [PHRApplication] reads through `getX(context)`, which
 * returns the registered instance or runs the matching provider the first time.
 */
class ServiceLocatorImpl private constructor() {

    /**
     * Holds only the singleton and constants. The constructor is private, so instance is the one
     * way to reach the locator.
     */
    companion object {
        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first calls from
         * several threads still create exactly one locator.
         */
        val instance: ServiceLocatorImpl by lazy { ServiceLocatorImpl() }

        /** Namespace of the plain key-value entries. */
        private const val KEY_VALUE_NAMESPACE = "phr"

        /** Bytes of the database passphrase. */
        private const val DATABASE_PASSPHRASE_LENGTH = 32

        /** Android Keystore key that wraps the secure key-value entries. */
        private const val SECURE_KEY_VALUE_KMS_KEY_PATH = "secure_key_value_store"

        /** Android Keystore key that wraps the stored SMART auth states. */
        private const val AUTH_STATE_KMS_KEY_PATH = "smart_auth_state"

        /** Android Keystore key suffix the data group repository encrypts allowed scopes with. */
        private const val DATA_GROUP_KMS_KEY_SUFFIX = "data_group_scopes"

        /** Redirect URI of the SMART authorization flow (AppAuth's RedirectUriReceiverActivity). */
        const val OAUTH_CALLBACK_URI = "org.bralaren.android.phr://oauth2redirect"

        /** Class name of the inter-app receiver in client apps (the notification and identity token target). */
        const val CLIENT_INTERAPP_BROADCAST_RECEIVER_CLASS_NAME =
            "org.bralaren.android.common.interapp.InterappBroadcastReceiver"

        /** Package of the CommonPass app, which the interapp repository treats apart. */
        private const val COMMON_PASS_APP_ID = "org.commonpass.android"

        /**
         * The support backend's base URL comes from this system property; a run against the
         * stand-in in stubs/ sets it to that server's URL.
         */
        const val SUPPORT_BACKEND_URL_PROPERTY = "support.backend.url"
        /**
         * Used by appAttestationServiceClient when the support backend property is unset. The
         * property is read only when that client is built, and the client then stays cached until
         * resetRepository.
         */
        private const val DEFAULT_SUPPORT_BACKEND_URL = "https://support-backend.invalid/"
        /**
         * Read together with the backend URL when the attestation client is built. When it is
         * unset, an empty string is passed on.
         */
        const val SAFETYNET_API_KEY_PROPERTY = "safetynet.api.key"

        /** The IPS store's URL (SMART Health Links) and the wallet partners' ids come from these system properties too; unset ids are empty. */
        const val IPS_STORE_URL_PROPERTY = "ips.store.url"
        /**
         * Fallback for IPS_STORE_URL_PROPERTY. getIpsStoreRemoteRepository reads the property
         * again on every call.
         */
        private const val DEFAULT_IPS_STORE_URL = "https://ips-store.invalid"
        /**
         * Read once per getExternalWalletRepository call and handed to both Google data sources,
         * so within one repository the two always agree on the issuer id.
         */
        const val GOOGLE_PAY_ISSUER_ID_PROPERTY = "google.pay.issuer.id"
        /**
         * Read once per getExternalWalletRepository call, for GooglePayWalletDataSource only.
         */
        const val GOOGLE_PAY_SERVICE_ID_PROPERTY = "google.pay.service.id"
        /**
         * Read once per getExternalWalletRepository call and given to the Samsung wallet wrapper
         * together with the application context.
         */
        const val SAMSUNG_PAY_SERVICE_ID_PROPERTY = "samsung.pay.service.id"
        /** Omron's readings URL (unset: the shim's fixed URL for the provider's host family). */
        const val OMRON_API_URL_PROPERTY = "omron.api.url"
        /** The cloud storage service (cloud sharing partners' backend) and the app's client id and secret there. */
        const val CLOUD_STORAGE_URL_PROPERTY = "cloud.storage.url"
        /**
         * Fallback that cloudStorageRepository parses with java.net.URI. It carries no port, so
         * the derived configuration uses 443.
         */
        private const val DEFAULT_CLOUD_STORAGE_URL = "https://cloud-storage.invalid"
        /** The DID resolver the DID repository fetches public key documents from (URL the DID is appended to). */
        const val DID_RESOLVER_URL_PROPERTY = "did.resolver.url"
        /**
         * Read on each cloudStorageRepository call together with the secret below into one static
         * credentials object. The token repository and the HTTP client share that object.
         */
        const val CLOUD_STORAGE_CLIENT_ID_PROPERTY = "cloud.storage.client.id"
        /**
         * Like the id, an unset secret becomes an empty string.
         */
        const val CLOUD_STORAGE_CLIENT_SECRET_PROPERTY = "cloud.storage.client.secret"

        /**
         * Name given to the launch context repository next to the shared namespaced store.
         */
        private const val LAUNCH_CONTEXT_PREFERENCES = "launch_context"
        /**
         * Namespace given to the remote config's local data source inside the shared namespaced
         * store. It is separate from KEY_VALUE_NAMESPACE, which the plain and secure stores use.
         */
        private const val REMOTE_CONFIG_NAMESPACE = "remote_config"
    }

    /**
     * Monitor for every cached field below. The database open and each provider run happen while
     * it is held. JVM monitors are reentrant, so a getX whose provider calls setX or another getX
     * on the same thread does not block itself.
     */
    private val lock = Any()

    /**
     * Opened once by database(). resetRepository empties its tables but keeps this reference, so
     * the same handle serves before and after a reset.
     */
    private var database: PHRRoomDatabase? = null
    /**
     * Built once over the database's key-value DAO, so its entries live in a table of that
     * database. A reset wipes those entries with the other tables, while this object itself stays.
     */
    private var namespacedKeyValueStore: NamespacedKeyValueStore? = null
    /**
     * One instance shared by the passphrase manager, the master key provider and the data group,
     * interapp and log repositories.
     */
    private val cryptoProvider: CryptoProvider by lazy { DefaultCryptoProvider() }
    /**
     * One wrapper for every Keystore-wrapped secret here: the database passphrase, the secure
     * key-value entries and the SMART auth states.
     */
    private val kmsClientWrapper by lazy { SynchronizedAndroidKeystoreKmsClientWrapper() }

    // Registered instances, set by the providers.
    private var phrUtils: AuthorizationServiceFactory? = null
    /**
     * The scheduler fields here survive resetRepository; only dataFetchWorker among them is
     * dropped.
     */
    private var clientApplicationSyncWorker: ClientApplicationSyncScheduler? = null
    private var connectedAppAuditWorker: ConnectedAppAuditScheduler? = null
    /**
     * Unlike the other registered fields, getConformanceDeviationManager fills this itself on
     * first use. resetRepository leaves it in place.
     */
    private var conformanceDeviationManager: ConformanceDeviationManager? = null
    /**
     * resetRepository drops this together with the SMART provider and log repositories it is built
     * from, so the next getDataFetchWorker builds it over new ones.
     */
    private var dataFetchWorker: FetchManager? = null
    /**
     * Dropped by resetRepository, as are the FHIR data source and store repositories below.
     */
    private var dataGroupManager: DataGroupManager? = null
    private var dataGroupRepository: DataGroupRepository? = null
    private var dataMigrationWorker: DataMigrationScheduler? = null
    /**
     * Returned by getResourceInflatorFactory once set. It is kept across resetRepository.
     */
    private var resourceInflatorFactory: ResourceSummarizer? = null
    private var didRepository: DIDRepository? = null
    private var exportRecordsRepository: ExportRecordsRepository? = null
    /**
     * Most builders here resolve this through getFhirContextFactory. It is kept across
     * resetRepository, so FHIR parsing settings survive a data wipe.
     */
    private var fhirContextFactory: FHIRContextFactory? = null
    private var fhirFetchDataSourceRepository: FHIRFetchDataSourceRepository? = null
    private var fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository? = null
    private var fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository? = null
    /**
     * Kept across resetRepository; the FHIR records store builder resolves it through
     * getResourceValidatorFactory.
     */
    private var resourceValidatorFactory: HAPIFHIRResourceValidatorFactory? = null
    private var identityTokenRepository: IdentityTokenRepository? = null
    private var interappRepository: InterappRepository? = null
    private var launchContextRepository: LaunchContextRepository? = null
    private var logRepository: LogRepository? = null
    /**
     * remoteConfigRepository exposes this without building anything. getRemoteConfigRepository
     * runs the provider when it is null.
     */
    private var registeredRemoteConfigRepository: RemoteConfigRepository? = null
    /**
     * Kept across resetRepository.
     */
    private var rootDetectionRepository: RootDetectionRepository? = null
    private var screenLockRepository: ScreenLockRepository? = null
    private var appHelper: ErrorLogger? = null
    private var smartDataProviderRepository: SMARTDataProviderRepository? = null
    /**
     * Registered start-up action returned by getAppInitializer. resetRepository does not touch it.
     */
    private var appInitializer: SuspendAction? = null
    private var timeProvider: DefaultTimeProvider? = null
    private var userRepository: UserRepository? = null
    /**
     * Filled by masterKeyProvider() itself, not by a setter. resetRepository drops it, so it is
     * rebuilt over the emptied secure store.
     */
    private var masterKeyProvider: MasterKeyProvider? = null
    /**
     * Filled by appAttestationServiceClient(). It is the first field that resetRepository drops.
     */
    private var appAttestationServiceClient: AppAttestationServiceClient? = null

    /**
     * Public fields with no setX: they are assigned directly, and the matching getX reads them.
     * resetRepository never clears them.
     */
    var lifecycleManager: ContextLifecycleHandler? = null
    /**
     * getRemoteClockSyncService returns this when it is set. Otherwise it runs the clock sync
     * provider with the application context.
     */
    var clockSyncService: DefaultRemoteClockSyncService? = null
    var providerSyncWorker: ProviderSyncScheduler? = null
    var readDataGroupSyncWorker: ReadDataGroupSyncScheduler? = null
    var timeSyncWorker: TimeSyncWorker? = null

    /** The registered remote config repository, or null before one is built. */
    val remoteConfigRepository: RemoteConfigRepository?
        get() = registeredRemoteConfigRepository

    // ---- Shared stores ----

    /**
     * The database is opened with its passphrase, which DatabasePassphraseManager keeps wrapped by
     * the configuration's Android Keystore key in the app's files, so every start opens it alike.
     */
    private fun database(context: Context): PHRRoomDatabase = synchronized(lock) {
        // Used only when the database is first built, for its file name, passphrase path and
        // Keystore key. The relative passphrase path is appended to filesDir with no separator
        // added.
        val configuration = PHRRoomDatabaseConfiguration.defaultConfiguration
        // Builds only while the field is null and inside the lock, so two threads never open two
        // handles. The passphrase is fetched before build(), so a failing unwrap throws here and
        // leaves the field null for the next try. Every migration is registered. An installed
        // schema with no migration path to the current version makes Room fail when the database
        // is opened.
        database ?: Room.databaseBuilder(
            context.applicationContext,
            PHRRoomDatabase::class.java,
            configuration.databaseFileName
        ).addMigrations(*Migrations.getAllMigrations())
            .openHelperFactory(SupportOpenHelperFactory(DatabasePassphraseManager(
                context.filesDir.path + configuration.pathToEncryptedPassPhrase,
                DATABASE_PASSPHRASE_LENGTH,
                configuration.androidKeystoreUri,
                cryptoProvider,
                kmsClientWrapper
            ).getPassphrase()))
            .build()
            .also { database = it }
    }

    /**
     * Re-enters the lock through database(context). The store is created on first use and then
     * reused, and it survives resetRepository.
     */
    private fun namespacedKeyValueStore(context: Context): NamespacedKeyValueStore = synchronized(lock) {
        namespacedKeyValueStore ?: KeyValueLocalDataStore(database(context).getKeyValueEntryDao())
            .also { namespacedKeyValueStore = it }
    }

    /**
     * A new wrapper on each call that scopes the shared store to KEY_VALUE_NAMESPACE. It holds no
     * data of its own, so separate wrappers see the same entries.
     */
    private fun keyValueStore(context: Context): KeyValueStore =
        ConcreteKeyValueStore(KEY_VALUE_NAMESPACE, namespacedKeyValueStore(context))

    /**
     * Uses the same namespace as keyValueStore, but values pass through
     * SecureNamespacedKeyValueStore under the SECURE_KEY_VALUE_KMS_KEY_PATH Keystore key. The
     * master key provider, the data group manager and the cloud token repository use this one.
     */
    private fun secureKeyValueStore(context: Context): KeyValueStore =
        ConcreteKeyValueStore(
            KEY_VALUE_NAMESPACE,
            SecureNamespacedKeyValueStore(namespacedKeyValueStore(context), SECURE_KEY_VALUE_KMS_KEY_PATH, kmsClientWrapper)
        )

    /**
     * Public and cached under the lock. The interapp and identity token repositories share this
     * one provider until resetRepository drops it.
     */
    fun masterKeyProvider(context: Context): MasterKeyProvider = synchronized(lock) {
        masterKeyProvider ?: DefaultMasterKeyProvider(secureKeyValueStore(context), cryptoProvider)
            .also { masterKeyProvider = it }
    }

    /**
     * Cached until resetRepository. Both system properties are read only when the client is built,
     * so changing them later has no effect before a reset.
     */
    private fun appAttestationServiceClient(context: Context): AppAttestationServiceClient = synchronized(lock) {
        // Gets the application context, so the cached client holds no activity.
        appAttestationServiceClient ?: AppAttestationServiceClient(
            context.applicationContext,
            System.getProperty(SUPPORT_BACKEND_URL_PROPERTY) ?: DEFAULT_SUPPORT_BACKEND_URL,
            System.getProperty(SAFETYNET_API_KEY_PROPERTY) ?: ""
        ).also { appAttestationServiceClient = it }
    }

    /**
     * A new restful client factory on each call, over the registered FHIR context factory.
     */
    private fun fhirRestfulClientFactory() = FHIRRestfulClientFactory(getFhirContextFactory())

    /**
     * Builds a new query provider factory on each call, so each caller gets its own.
     */
    private fun queryProviderFactory(context: Context): HAPIFHIRQueryProviderFactory {
        // The nine providers below share this client factory and the deviation manager, and each
        // gets an empty list.
        val clientFactory = fhirRestfulClientFactory()
        val deviationManager = getConformanceDeviationManager(context)
        // The first provider that supports a data provider's type wins.
        return HAPIFHIRQueryProviderFactory(
            listOf(
                CernerDSTU2QueryProvider(clientFactory, listOf(), deviationManager),
                GenericLabDSTU2QueryProvider(clientFactory, listOf(), deviationManager),
                LabcorpDSTU2QueryProvider(clientFactory, listOf(), deviationManager),
                LocalDevDSTU2QueryProvider(clientFactory, listOf(), deviationManager),
                OpenEpicDSTU2QueryProvider(clientFactory, listOf(), deviationManager),
                SMARTITDSTU2SandboxQueryProvider(clientFactory, listOf(), deviationManager),
                VALighthouseDSTU2QueryProvider(clientFactory, listOf(), deviationManager),
                HAPISTU3QueryProvider(clientFactory, listOf(), deviationManager),
                HAPIR4QueryProvider(clientFactory, listOf(), deviationManager),
            )
        )
    }

    /**
     * A new reader factory on each call. It reads through the registered data group repository.
     */
    private fun dataGroupReaderFactory(context: Context): DataGroupReaderFactory {
        val contextFactory = getFhirContextFactory()
        // The inflators cover DSTU2, STU3 and R4 over one context factory, which is also passed to
        // the inflator factory itself.
        return DataGroupReaderFactory(
            getDataGroupRepository(context),
            HAPIFHIRResourceInflatorFactory(
                listOf(
                    DSTU2ResourceInflator(contextFactory),
                    STU3ResourceInflator(contextFactory),
                    R4ResourceInflator(contextFactory),
                ),
                contextFactory
            )
        )
    }

    // ---- provideX: build a new instance ----

    fun provideUserRepository(context: Context): UserRepository =
        DefaultUserRepository(
            UserLocalDataSource(database(context).getUserDao(), namespacedKeyValueStore(context))
        )

    /**
     * A new repository on each call. Its lock data and attempt sources come from the same database
     * handle.
     */
    fun provideScreenLockRepository(context: Context): ScreenLockRepository {
        val db = database(context)
        return DefaultScreenLockRepository(
            ScreenLockLocalDataSource(db.getScreenLockDao()),
            // The policy's PIN backoff bands run past 20 failures (21..maxPinAttempts: a day) before lock-out.
            DefaultScreenLockBackoffPolicy(25, 5),
            ScreenLockAttemptLocalDataSource(db.getScreenLockAttemptDao()),
        )
    }

    /**
     * Each call builds a fresh repository and a fresh query provider factory. The remote provider
     * list goes through the cached support backend client, and auth states are wrapped with the
     * AUTH_STATE_KMS_KEY_PATH Keystore key.
     */
    fun provideSmartDataProviderRepository(context: Context): SMARTDataProviderRepository {
        val db = database(context)
        return DefaultSMARTDataProviderRepository(
            DefaultDataProviderLocalDataSource(db.getDataProviderDao()),
            DefaultDataProviderRemoteDataSource(appAttestationServiceClient(context)),
            SMARTDataProviderConfigurationRemoteDataSource(OAUTH_CALLBACK_URI, queryProviderFactory(context)),
            SMARTDataProviderAuthStateLocalDataSource(
                db.getSmartDataProviderAuthStateDatabaseReferenceDao(),
                AUTH_STATE_KMS_KEY_PATH,
                kmsClientWrapper
            ),
            getConformanceDeviationManager(context),
            db.getSiteDao(),
        )
    }

    /**
     * The fetch source gets the registered FHIR context factory and its own query provider
     * factory.
     */
    fun provideFhirFetchDataSourceRepository(context: Context): FHIRFetchDataSourceRepository =
        DefaultFHIRFetchDataSourceRepository(
            DefaultFHIRFetchDataSource(getFhirContextFactory(), queryProviderFactory(context))
        )

    /**
     * Reads through the registered data group manager and a fresh reader factory.
     */
    fun provideFhirRecordsDataSourceRepository(context: Context): FHIRRecordsDataSourceRepository =
        DefaultFHIRRecordsDataSourceRepository(getDataGroupManager(context), dataGroupReaderFactory(context))

    /**
     * One data group repository instance serves both the writer factory and the store, so writes
     * and later lookups go through the same object.
     */
    fun provideFhirRecordsDataStoreRepository(context: Context): FHIRRecordsDataStoreRepository {
        val dataGroups = getDataGroupRepository(context)
        return DefaultFHIRRecordsDataStoreRepository(
            getDataGroupManager(context),
            DataGroupWriterFactory(dataGroups),
            dataGroups,
            getResourceValidatorFactory(context)
        )
    }

    /**
     * The nine DAOs and the TransactionRunner all come from one database handle. The repository
     * also gets the plain key-value store, the shared crypto provider and the
     * DATA_GROUP_KMS_KEY_SUFFIX Keystore suffix.
     */
    fun provideDataGroupRepository(context: Context): DataGroupRepository {
        val db = database(context)
        return DefaultDataGroupRepository(
            DefaultDataGroupDataSource(
                db.getReadDataGroupDao(),
                db.getWriteDataGroupDao(),
                db.getEncryptedFHIRRRecordDao(),
                db.getDataProxyForFHIRRecordDao(),
                db.getDataQueryDao(),
                db.getReadDataGroupUpdateEventDao(),
                db.getUnreadableFHIRRecordDao(),
                db.getVerifiableCredentialDao(),
                TransactionRunner(db),
            ),
            getFhirContextFactory(),
            keyValueStore(context),
            cryptoProvider,
            DATA_GROUP_KMS_KEY_SUFFIX,
        )
    }

    /**
     * The manager is built over the secure key-value store and the registered screen lock
     * repository.
     */
    fun provideDataGroupManager(context: Context): DataGroupManager =
        DefaultDataGroupManager(secureKeyValueStore(context), getScreenLockRepository(context))

    /**
     * A new repository on each call, with its flags fixed. Registered, initialized and connected
     * are always true, both data sharing modes are allowed, and standard mode is the default.
     */
    fun provideInterappRepository(context: Context): InterappRepository {
        val db = database(context)
        // Fetched once here and captured by configProvider. The lambda keeps using this instance
        // even after resetRepository drops the registered one, and each config read goes through
        // InterappConfigProvider.
        val remoteConfig = getRemoteConfigRepository(context)
        // commonHealthAppId is this app's own package name.
        return DefaultInterappRepository(
            commonHealthAppId = context.packageName,
            masterKeyProvider = masterKeyProvider(context),
            authorizationLaunchRequestDataSource = DefaultAuthorizationLaunchRequestDataSource(db.getAuthorizationLaunchRequestDao()),
            authorizationConsentDataSource = DefaultAuthorizationConsentDataSource(db.getAuthorizationConsentDao()),
            authorizationResponseCodeDataSource = DefaultAuthorizationResponseCodeDataSource(db.getAuthorizationResponseCodeDao()),
            connectionDataSource = DefaultConnectionDataSource(
                db.getConnectionDao(),
                db.getInterappNotificationSubscriptionDao(),
                TransactionRunner(db)
            ),
            clientApplicationDataSource = DefaultClientApplicationDataSource(appAttestationServiceClient(context)),
            clientApplicationDataStore = DefaultClientApplicationDataStore(
                db.getClientApplicationDao(),
                db.getClientApplicationMetadataDao()
            ),
            defaultDataSharingMode = DataSharingMode.STANDARD_MODE,
            allowedDataSharingModes = listOf(DataSharingMode.STANDARD_MODE, DataSharingMode.ADVANCED_MODE),
            isRegistered = true,
            keyValueStore = keyValueStore(context),
            cryptoProvider = cryptoProvider,
            isInitialized = true,
            isDebugEnabled = BuildConfig.LOGGING_ENABLED,
            configProvider = { InterappConfigProvider(remoteConfig)() },
            clientInterappBroadcastReceiverClassName = CLIENT_INTERAPP_BROADCAST_RECEIVER_CLASS_NAME,
            commonPassAppId = COMMON_PASS_APP_ID,
            isConnected = true,
        )
    }

    /**
     * Takes the process-wide WorkManager, which must already be initialized for the application
     * when this runs.
     */
    fun provideExportRecordsRepository(application: Application): ExportRecordsRepository =
        DefaultExportRecordsRepository(WorkManager.getInstance(application))

    /**
     * Eight log sources over one database. Only the data sync status source gets a
     * TransactionRunner, and the read data group sync source runs on Dispatchers.IO.
     */
    fun provideLogRepository(context: Context): LogRepository {
        val db = database(context)
        return DefaultLogRepository(
            DataSyncStatusLocalDataSource(db.getDataSyncStatusDao(), TransactionRunner(db)),
            ProvidersSyncLogLocalDataSource(db.getProvidersSyncLogDao()),
            ClientApplicationsSyncLogLocalDataSource(db.getClientApplicationsSyncLogDao()),
            ProviderAuthLogLocalDataSource(db.getProviderAuthLogDao()),
            ConvertUnreadableDataLogLocalDataSource(db.getConvertUnreadableDataLogDao()),
            DataQueryLogLocalDataSource(db.getDataQueryRequestLogDao(), db.getDataQueryResponseLogDao()),
            DataMigrationLogLocalDataSource(db.getDataMigrationLogDao()),
            ReadDataGroupSyncLogLocalDataSource(db.getReadDataGroupSyncLogDao(), Dispatchers.IO),
            cryptoProvider,
        )
    }

    /**
     * Remote values come through the cached support backend client. The local copy lives under
     * REMOTE_CONFIG_NAMESPACE in the shared store, so a reset wipes it with the database.
     */
    fun provideRemoteConfigRepository(context: Context): RemoteConfigRepository =
        DefaultRemoteConfigRepository(
            DefaultRemoteConfigRemoteDataSource(appAttestationServiceClient(context)),
            DefaultRemoteConfigLocalDataSource(namespacedKeyValueStore(context), REMOTE_CONFIG_NAMESPACE)
        )

    /**
     * Needs no context or store, so building it never opens the database.
     */
    fun provideRootDetectionRepository(): RootDetectionRepository =
        DefaultRootDetectionRepository(true)

    /**
     * A null versionName becomes an empty string before it reaches the repository.
     */
    fun provideLaunchContextRepository(context: Context): LaunchContextRepository {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return DefaultLaunchContextRepository(
            PlayServicesInstallReferrerDataSource(appAttestationServiceClient(context)),
            namespacedKeyValueStore(context),
            context.applicationContext,
            LAUNCH_CONTEXT_PREFERENCES,
            versionName,
        )
    }

    /**
     * One attestation client serves both fetching this app's own identity token and verifying
     * other apps' tokens.
     */
    fun provideIdentityTokenRepository(context: Context): IdentityTokenRepository {
        // The same client instance is the cached one, so a reset also replaces it here on the next
        // build.
        val client = appAttestationServiceClient(context)
        return DefaultIdentityTokenRepository(
            context.packageName,
            DefaultMyIdentityTokenDataSource(client),
            DefaultAppIdentityTokenDataSource(
                IdentityTokenServiceClient(CLIENT_INTERAPP_BROADCAST_RECEIVER_CLASS_NAME),
                DefaultIdentityTokenVerifier(client)
            ),
            masterKeyProvider(context)
        )
    }

    /**
     * The resolver URL comes from the system property or, when it is unset, from the resolver's
     * own default.
     */
    fun provideDidRepository(context: Context): DIDRepository =
        DefaultDIDRepository(
            DefaultDIDDataSource(database(context).getDIDDao()),
            DefaultDidResolver(System.getProperty(DID_RESOLVER_URL_PROPERTY) ?: DefaultDidResolver.DEFAULT_RESOLVER_URL, HttpClientImpl()),
            DefaultSiopService(),
        )

    /**
     * Strict host checking follows BuildConfig. getConformanceDeviationManager is called without a
     * context because it does not use one.
     */
    fun provideFhirContextFactory(): FHIRContextFactory =
        FHIRContextFactory(
            OKHTTPConnectionSpecs.connectionSpecs(),
            BuildConfig.STRICT_PROVIDER_HOST_CHECKING_ENABLED,
            getConformanceDeviationManager()
        )

    /**
     * Four validators are given to the factory: DSTU2, STU3, R4 and Argonaut R2.
     */
    fun provideResourceValidatorFactory(): HAPIFHIRResourceValidatorFactory =
        HAPIFHIRResourceValidatorFactory(
            listOf(
                DSTU2ResourceValidator(),
                STU3ResourceValidator(),
                R4ResourceValidator(),
                ArgonautR2ResourceValidator(),
            )
        )

    /**
     * The resource generators are built over the registered FHIR context factory.
     */
    fun provideResourceInflatorFactory(): ResourceSummarizer =
        DefaultUIResourceManager(DefaultUIResourceManager.createResourceGenerators(getFhirContextFactory()))

    // ---- setX: register an instance ----

    fun setPhrUtils(value: AuthorizationServiceFactory) = synchronized(lock) { phrUtils = value }
    /**
     * Each setter replaces its field under the lock. A later call wins, and the matching getX
     * returns that instance from then on.
     */
    fun setClientApplicationSyncWorker(value: ClientApplicationSyncScheduler) = synchronized(lock) { clientApplicationSyncWorker = value }
    fun setConnectedAppAuditWorker(value: ConnectedAppAuditScheduler) = synchronized(lock) { connectedAppAuditWorker = value }
    fun setDataFetchWorker(value: FetchManager) = synchronized(lock) { dataFetchWorker = value }
    /**
     * resetRepository clears this again, as it does the data group repository.
     */
    fun setDataGroupManager(value: DataGroupManager) = synchronized(lock) { dataGroupManager = value }
    fun setDataGroupRepository(value: DataGroupRepository) = synchronized(lock) { dataGroupRepository = value }
    fun setDataMigrationWorker(value: DataMigrationScheduler) = synchronized(lock) { dataMigrationWorker = value }
    fun setResourceInflatorFactory(value: ResourceSummarizer) = synchronized(lock) { resourceInflatorFactory = value }
    fun setDidRepository(value: DIDRepository) = synchronized(lock) { didRepository = value }
    fun setExportRecordsRepository(value: ExportRecordsRepository) = synchronized(lock) { exportRecordsRepository = value }
    fun setFhirContextFactory(value: FHIRContextFactory) = synchronized(lock) { fhirContextFactory = value }
    fun setFhirFetchDataSourceRepository(value: FHIRFetchDataSourceRepository) = synchronized(lock) { fhirFetchDataSourceRepository = value }
    fun setFhirRecordsDataSourceRepository(value: FHIRRecordsDataSourceRepository) = synchronized(lock) { fhirRecordsDataSourceRepository = value }
    fun setFhirRecordsDataStoreRepository(value: FHIRRecordsDataStoreRepository) = synchronized(lock) { fhirRecordsDataStoreRepository = value }
    fun setResourceValidatorFactory(value: HAPIFHIRResourceValidatorFactory) = synchronized(lock) { resourceValidatorFactory = value }
    fun setIdentityTokenRepository(value: IdentityTokenRepository) = synchronized(lock) { identityTokenRepository = value }
    fun setInterappRepository(value: InterappRepository) = synchronized(lock) { interappRepository = value }
    fun setLaunchContextRepository(value: LaunchContextRepository) = synchronized(lock) { launchContextRepository = value }
    fun setLogRepository(value: LogRepository) = synchronized(lock) { logRepository = value }
    /**
     * Stored in the field that remoteConfigRepository exposes.
     */
    fun setRemoteConfigRepository(value: RemoteConfigRepository) = synchronized(lock) { registeredRemoteConfigRepository = value }
    fun setRootDetectionRepository(value: RootDetectionRepository) = synchronized(lock) { rootDetectionRepository = value }
    fun setScreenLockRepository(value: ScreenLockRepository) = synchronized(lock) { screenLockRepository = value }
    fun setAppHelper(value: ErrorLogger) = synchronized(lock) { appHelper = value }
    fun setSmartDataProviderRepository(value: SMARTDataProviderRepository) = synchronized(lock) { smartDataProviderRepository = value }
    fun setAppInitializer(value: SuspendAction) = synchronized(lock) { appInitializer = value }
    /**
     * Kept across resetRepository.
     */
    fun setTimeProvider(value: DefaultTimeProvider) = synchronized(lock) { timeProvider = value }
    fun setUserRepository(value: UserRepository) = synchronized(lock) { userRepository = value }

    // ---- getX: the registered instance, built by its provider the first time ----

    fun getLifecycleManager(context: Context): ContextLifecycleHandler = synchronized(lock) {
        // Returns the public lifecycleManager when it is set. Otherwise the fallback result is
        // returned without being stored here, and the context is not used.
        lifecycleManager ?: SessionStoreProvider()
    }

    /**
     * Runs the provider with the application when nothing is registered. resetRepository never
     * drops the registered one, and getMHealthFetchService uses it.
     */
    fun getPhrUtils(application: Application): AuthorizationServiceFactory = synchronized(lock) {
        phrUtils ?: AuthorizationServiceFactoryProvider(application)()
    }

    /** No audience resolver is configured, so SMART audiences are sent unchanged. */
    fun getDefaultDeviceChecker(): AudienceResolver? = null

    /**
     * Scheduler getters take the PHRApplication itself. The registered scheduler survives
     * resetRepository.
     */
    fun getClientApplicationSyncWorker(application: PHRApplication): ClientApplicationSyncScheduler = synchronized(lock) {
        clientApplicationSyncWorker ?: ClientApplicationSyncProvider(application)()
    }

    /**
     * Kept across resetRepository, like the other schedulers except the data fetch worker.
     */
    fun getConnectedAppAuditWorker(application: PHRApplication): ConnectedAppAuditScheduler = synchronized(lock) {
        connectedAppAuditWorker ?: ConnectedAppAuditWorkerProvider(application)()
    }

    /**
     * Unlike the other getX, this caches the created manager itself. The context is unused and
     * defaults to null, so context-free builders such as provideFhirContextFactory can call it.
     */
    fun getConformanceDeviationManager(context: Context? = null): ConformanceDeviationManager = synchronized(lock) {
        conformanceDeviationManager ?: ConformanceDeviationManagerProvider.INSTANCE.createManager()
            .also { conformanceDeviationManager = it }
    }

    /**
     * The provider gets a FetchManagerFactory plus the SMART provider and log repositories. Those
     * repositories come through their own getX, which re-enters the lock.
     */
    fun getDataFetchWorker(application: PHRApplication): FetchManager = synchronized(lock) {
        dataFetchWorker ?: DataFetchWorkerProvider(
            FetchManagerFactory(15L),
            getSmartDataProviderRepository(application),
            getLogRepository(application),
            application
        )()
    }

    /**
     * Returns the registered manager, which resetRepository drops.
     */
    fun getDataGroupManager(context: Context): DataGroupManager = synchronized(lock) {
        dataGroupManager ?: DataGroupManagerProvider(context)()
    }

    /**
     * Readers, writers, sync and the mHealth builders all resolve this repository here and share
     * it until a reset.
     */
    fun getDataGroupRepository(context: Context): DataGroupRepository = synchronized(lock) {
        dataGroupRepository ?: DataGroupRepositoryProvider(context)()
    }

    /**
     * Kept across resetRepository.
     */
    fun getDataMigrationWorker(application: PHRApplication): DataMigrationScheduler = synchronized(lock) {
        dataMigrationWorker ?: DataMigrationWorkerProvider(application)()
    }

    /**
     * The context is unused. The registered summarizer survives resetRepository.
     */
    fun getResourceInflatorFactory(context: Context): ResourceSummarizer = synchronized(lock) {
        resourceInflatorFactory ?: DataStoreRepositoryProvider()
    }

    /**
     * resetRepository drops this, so the next call rebuilds it over the emptied DID table.
     */
    fun getDidRepository(context: Context): DIDRepository = synchronized(lock) {
        didRepository ?: DIDRepositoryProvider(context)()
    }

    /**
     * Built from WorkManager rather than the database, and kept across resetRepository.
     */
    fun getExportRecordsRepository(application: Application): ExportRecordsRepository = synchronized(lock) {
        exportRecordsRepository ?: ExportRecordsRepositoryProvider(application)()
    }

    /**
     * The context is optional and unused, so builders without a context call this bare. The
     * factory is kept across resetRepository.
     */
    fun getFhirContextFactory(context: Context? = null): FHIRContextFactory = synchronized(lock) {
        fhirContextFactory ?: FHIRContextFactoryProvider()
    }

    /**
     * Dropped by resetRepository.
     */
    fun getFhirFetchDataSourceRepository(context: Context): FHIRFetchDataSourceRepository = synchronized(lock) {
        fhirFetchDataSourceRepository ?: FHIRFetchDataSourceRepositoryProvider(context)()
    }

    /**
     * Dropped by resetRepository.
     */
    fun getFhirRecordsDataSourceRepository(context: Context): FHIRRecordsDataSourceRepository = synchronized(lock) {
        fhirRecordsDataSourceRepository ?: FHIRRecordsDataSourceRepositoryProvider(context)()
    }

    /**
     * Dropped by resetRepository.
     */
    fun getFhirRecordsDataStoreRepository(context: Context): FHIRRecordsDataStoreRepository = synchronized(lock) {
        fhirRecordsDataStoreRepository ?: FHIRRecordsDataStoreRepositoryProvider(context)()
    }

    /**
     * The context is unused; the factory is kept across resetRepository.
     */
    fun getResourceValidatorFactory(context: Context): HAPIFHIRResourceValidatorFactory = synchronized(lock) {
        resourceValidatorFactory ?: ResourceValidatorFactoryProvider()
    }

    /**
     * Dropped on reset together with the master key provider it was built over.
     */
    fun getIdentityTokenRepository(context: Context): IdentityTokenRepository = synchronized(lock) {
        identityTokenRepository ?: IdentityTokenRepositoryProvider(context)()
    }

    /**
     * Dropped on reset. A rebuilt one captures the remote config repository registered at that
     * time.
     */
    fun getInterappRepository(context: Context): InterappRepository = synchronized(lock) {
        interappRepository ?: InterappRepositoryProvider(context)()
    }

    /**
     * Dropped by resetRepository.
     */
    fun getLaunchContextRepository(context: Context): LaunchContextRepository = synchronized(lock) {
        launchContextRepository ?: LaunchContextRepositoryProvider(context)()
    }

    /**
     * Dropped on reset, which also drops the data fetch worker built with it.
     */
    fun getLogRepository(context: Context): LogRepository = synchronized(lock) {
        logRepository ?: LogRepositoryProvider(context)()
    }

    /**
     * Created on first use and never dropped, not even by resetRepository.
     */
    private val sharedVcArchiveStore by lazy { VcArchiveStore() }

    /** The one store of the health card archives shared through SHCContentProvider. */
    fun getVcArchiveStore(): VcArchiveStore = sharedVcArchiveStore

    /**
     * The DAO getters hand out DAOs of the one database. The database stays open across
     * resetRepository, so DAOs taken earlier keep working on the emptied tables.
     */
    fun getIssuerDao(context: Context): IssuerDao = database(context).getIssuerDao()

    fun getSingleAuthorizationLaunchRequestDao(context: Context): SingleAuthorizationLaunchRequestDao = database(context).getSingleAuthorizationLaunchRequestDao()

    /** A new issuer sync client on each call, over the shared database and support backend client. */
    fun getIssuerClient(context: Context): IssuerClient = database(context).let {
        // Uses the one database handle from let for both the issuer DAO and the issuer sync log
        // DAO.
        IssuerClient(appAttestationServiceClient(context), it.getIssuerDao(), IssuerSyncLogLocalDataSource(it.getIssuerSyncLogDao()))
    }

    /** A new vaccine repository on each call, over the shared database and support backend client. */
    fun getVaccineRepository(context: Context): VaccineRepository = DefaultVaccineRepository(
        DefaultVaccineLocalDataSource(database(context).getVaccineDao(), Dispatchers.IO),
        DefaultVaccineRemoteDataSource(appAttestationServiceClient(context))
    )

    /**
     * A new source on each call, running its queries on Dispatchers.IO.
     */
    fun getVaccineSyncLogDataSource(context: Context) = VaccineSyncLogLocalDataSource(database(context).getVaccineSyncLogDao(), Dispatchers.IO)

    /**
     * A new repository on each call over the shared namespaced store. Its entries are wiped with
     * the database on reset.
     */
    fun getPreferenceRepository(context: Context): PreferenceRepository = DefaultPreferenceRepository(namespacedKeyValueStore(context))

    fun getPrivacyPolicyConsentDao(context: Context): PrivacyPolicyConsentDao = database(context).getPrivacyPolicyConsentDao()

    fun getTimelineLogDao(context: Context): TimelineLogDao = database(context).getTimelineLogDao()

    fun getShlDao(context: Context): SHLDao = database(context).getSHLDao()

    /** A new health card repository on each call (its caches live as long as the caller keeps it). */
    fun getHealthCardsDataSourceRepository(context: Context): HealthCardsDataSourceRepository = database(context).let {
        // Reads through the registered data group manager and a fresh reader factory, with the SHL
        // and credential DAOs taken from the same database.
        DefaultHealthCardsDataSourceRepository(getDataGroupManager(context), dataGroupReaderFactory(context), it.getSHLDao(), it.getVerifiableCredentialDao())
    }

    /**
     * The URL property is read on every call, so later changes apply to the next client. Each call
     * also gets a new HTTP service.
     */
    fun getIpsStoreRemoteRepository(): IPSStoreRemoteRepository =
        IPSStoreHTTPClient(System.getProperty(IPS_STORE_URL_PROPERTY) ?: DEFAULT_IPS_STORE_URL, DefaultHTTPService())

    /** A new wallet repository on each call: Samsung and Google wallets, both turning health cards into passes with one generator. */
    fun getExternalWalletRepository(context: Context): ExternalWalletRepository {
        // One pass generator shared by the Samsung data source and the Google vaccine data source.
        val generator = VaccinePassGenerator()
        // One Google wallet wrapper shared by the Google pass and vaccine data sources.
        val googleWallet = DefaultGoogleWalletWrapper()
        // Read once here so both Google data sources get the same value.
        val googleIssuerId = System.getProperty(GOOGLE_PAY_ISSUER_ID_PROPERTY) ?: ""
        // The remote config repository passed here is the one registered at call time.
        return DefaultWalletRepository(
            SamsungWalletVaccineDataSource(
                DefaultSamsungWalletWrapper(context.applicationContext, System.getProperty(SAMSUNG_PAY_SERVICE_ID_PROPERTY) ?: ""),
                generator, getFhirContextFactory()
            ),
            GooglePayWalletDataSource(
                googleIssuerId, System.getProperty(GOOGLE_PAY_SERVICE_ID_PROPERTY) ?: "", googleWallet,
                GooglePayVaccineDataSource(googleIssuerId, googleWallet, generator, getFhirContextFactory())
            ),
            getRemoteConfigRepository(context),
        )
    }

    /** A new cloud storage service on each call (the cloud sharing workers take it through Koin). */
    fun getCloudStorageService(context: Context): CloudStorageService =
        CloudStorageService(cloudStorageRepository(context), database(context).getCloudConnectionDao())

    /**
     * Builds one fresh cloud repository and hands it both to the CloudStorageService and to
     * SyncService, so the two share one token repository and one HTTP client.
     */
    internal fun getSyncService(context: Context): SyncService = database(context).let {
        // The CloudStorageService and SyncService use the cloud connection and mHealth DAOs from
        // this same database handle.
        val repository = cloudStorageRepository(context)
        SyncService(
            CloudStorageService(repository, it.getCloudConnectionDao()), repository, getDataGroupRepository(context),
            it.getEncryptedMHealthRecordDao(), it.getDataProxyForMHealthRecordDao()
        )
    }

    /** The iHealth and Omron shims over the provider repository, with the app's OAuth callback. */
    private fun mHealthShimFactory(context: Context): MHealthShimFactory {
        // Every call builds both shims, which share the registered SMART provider repository with
        // the factory.
        val providers = getSmartDataProviderRepository(context)
        // The Omron shim receives the property value unchanged, including null when the property
        // is unset.
        return MHealthShimFactory(
            listOf(
                IHealthShim(OAUTH_CALLBACK_URI, providers, getRemoteConfigRepository(context), DefaultHTTPService()),
                OmronShim(OAUTH_CALLBACK_URI, providers, System.getProperty(OMRON_API_URL_PROPERTY)),
            ),
            providers
        )
    }

    /** A new mHealth data source on each call (its reader cache lives as long as the caller keeps it). */
    fun getMHealthDataSourceRepository(context: Context): MHealthDataSourceRepository = database(context).let {
        // The shim factory, the data group manager and the mHealth DAOs are combined in one data
        // source.
        DefaultMHealthDataSourceRepository(
            mHealthShimFactory(context), getDataGroupManager(context),
            it.getEncryptedMHealthRecordDao(), it.getDataProxyForMHealthRecordDao()
        )
    }

    /** A new mHealth fetch service on each call (FetchMHealthWorker takes it through Koin). */
    fun getMHealthFetchService(application: Application): FetchService = database(application).let {
        // One shim factory reaches both the fetch service and the resource mapper factory, so
        // fetching and mapping see the same shim instances.
        val shimFactory = mHealthShimFactory(application)
        // The data group repository is passed twice, once inside the data store repository and
        // once directly.
        FetchService(
            shimFactory,
            DefaultMHealthFetchRepository(DefaultMHealthFetchService(DefaultHTTPService())),
            DefaultMHealthDataStoreRepository(
                getDataGroupManager(application), getDataGroupRepository(application), it.getEncryptedMHealthRecordDao(),
                DefaultMHealthResourceMapperFactory(shimFactory), OpenMHealthUIResourceManager()
            ),
            getDataGroupRepository(application),
            it.getEncryptedMHealthRecordDao(),
            getPhrUtils(application),
        )
    }

    /** Connections in the database, tokens in the secure key-value store, the rest from the cloud storage service. */
    internal fun cloudStorageRepository(context: Context): CloudStorageRepository {
        // A malformed property value makes the URI constructor throw URISyntaxException here.
        val uri = java.net.URI(System.getProperty(CLOUD_STORAGE_URL_PROPERTY) ?: DEFAULT_CLOUD_STORAGE_URL)
        // A URL without a port parses to -1, so the fallback yields its host, port 443 and scheme
        // https, while one ending in :8080 keeps 8080. Port 0 also falls back to 443.
        val configuration = CloudStorageServiceHTTPConfiguration(uri.host, uri.port.takeIf { it > 0 } ?: 443, uri.scheme)
        // An unset id or secret becomes an empty string.
        val credentials = CloudStorageServiceStaticClientCredentials(
            System.getProperty(CLOUD_STORAGE_CLIENT_ID_PROPERTY) ?: "", System.getProperty(CLOUD_STORAGE_CLIENT_SECRET_PROPERTY) ?: ""
        )
        // One HTTP service shared by the token repository and the HTTP client.
        val httpService = DefaultHTTPService()
        // Access tokens are kept in the secure key-value store, so a reset wipes them with the
        // database.
        val tokens = DefaultCloudStorageAccessTokenRepository(httpService, secureKeyValueStore(context), configuration, credentials)
        // The local connection source runs on Dispatchers.IO, and remote calls go through the
        // token-aware HTTP client.
        return DefaultCloudStorageRepository(
            DefaultCloudStorageLocalDataSource(database(context).getCloudConnectionDao(), Dispatchers.IO),
            DefaultCloudStorageRemoteDataSource(DefaultCloudStorageHTTPClient(httpService, tokens, credentials, configuration)),
        )
    }

    /** A new connectivity source on each call; it keeps no state. */
    fun createAppEventSink(): ConnectivityStatusProvider = ConnectivityStateProvider()

    /**
     * providerSyncWorker is a public field with no setter, and this returns it once it has been
     * assigned.
     */
    fun getProviderSyncWorker(application: PHRApplication): ProviderSyncScheduler = synchronized(lock) {
        providerSyncWorker ?: ProviderSyncWorkerProvider(application)()
    }

    /**
     * readDataGroupSyncWorker is likewise public and assigned directly. It is kept across resets.
     */
    fun getReadDataGroupSyncWorker(application: PHRApplication): ReadDataGroupSyncScheduler = synchronized(lock) {
        readDataGroupSyncWorker ?: ReadDataGroupSyncWorkerProvider(application)()
    }

    /**
     * The provider gets the application context.
     */
    fun getRemoteClockSyncService(context: Context): DefaultRemoteClockSyncService = synchronized(lock) {
        clockSyncService ?: ClockSyncServiceProvider(context.applicationContext)()
    }

    /**
     * Dropped on reset. remoteConfigRepository reads the same field without building anything.
     */
    fun getRemoteConfigRepository(context: Context): RemoteConfigRepository = synchronized(lock) {
        registeredRemoteConfigRepository ?: RemoteConfigRepositoryProvider(context)()
    }

    /**
     * The context is unused; the repository is kept across reset.
     */
    fun getRootDetectionRepository(context: Context): RootDetectionRepository = synchronized(lock) {
        rootDetectionRepository ?: RootDetectionRepositoryProvider()
    }

    /**
     * Dropped on reset. The data group manager's builder also resolves it through here.
     */
    fun getScreenLockRepository(context: Context): ScreenLockRepository = synchronized(lock) {
        screenLockRepository ?: ScreenLockRepositoryProvider(context)()
    }

    /**
     * The context is unused, and the fallback result is not stored.
     */
    fun getAppHelper(context: Context): ErrorLogger = synchronized(lock) {
        appHelper ?: ErrorLoggerProvider()
    }

    /**
     * Dropped on reset. The data fetch worker, the shims and the mHealth builders resolve it
     * through here.
     */
    fun getSmartDataProviderRepository(context: Context): SMARTDataProviderRepository = synchronized(lock) {
        smartDataProviderRepository ?: SMARTDataProviderRepositoryProvider(context)()
    }

    /**
     * The fallback result is returned without being stored.
     */
    fun getAppInitializer(): SuspendAction = synchronized(lock) {
        appInitializer ?: SuspendTaskProvider()
    }

    /**
     * The fallback result is returned without being stored, and a registered one is kept across
     * reset.
     */
    fun getTimeProvider(): DefaultTimeProvider = synchronized(lock) {
        timeProvider ?: DefaultTimeProviderProvider()
    }

    /**
     * timeSyncWorker is public and assigned directly. It is kept across reset.
     */
    fun getTimeSyncWorker(application: PHRApplication): TimeSyncWorker = synchronized(lock) {
        timeSyncWorker ?: TimeSyncWorkerProvider(application)()
    }

    /**
     * Dropped on reset, so a new one is built over the emptied user table.
     */
    fun getUserRepository(context: Context): UserRepository = synchronized(lock) {
        userRepository ?: UserRepositoryProvider(context)()
    }

    /**
     * Wipes every table of the database and drops the repositories built over it (and the support
     * backend client with its sign-in), so the next
     * getX builds them again over the empty stores. Schedulers and services stay; the caller stops
     * the schedulers first.
     */
    suspend fun resetRepository() {
        // Runs before the database check, so the support backend client is dropped even when no
        // database was ever opened.
        synchronized(lock) { appAttestationServiceClient = null }
        // Snapshot taken under the lock. If the database was never opened, the method returns here
        // with every repository left in place.
        val db = synchronized(lock) { database } ?: return
        // Room's clearAllTables blocks and may not run on the main thread, hence the IO
        // dispatcher. The lock is not held during the wipe, so other threads can still call getX
        // meanwhile.
        withContext(Dispatchers.IO) {
            // The handle stays open and stays in the field, so the tables are empty but usable
            // right after.
            db.clearAllTables()
        }
        // Drops, in one locked step, what was built over the wiped tables. Kept are phr utils, the
        // conformance deviation manager, the FHIR context, validator and summarizer factories,
        // root detection, export records, the error logger, the time provider, the initializer and
        // every scheduler except the data fetch worker.
        synchronized(lock) {
            // The next getDataGroupManager runs its provider again.
            dataGroupManager = null
            dataGroupRepository = null
            didRepository = null
            fhirFetchDataSourceRepository = null
            fhirRecordsDataSourceRepository = null
            fhirRecordsDataStoreRepository = null
            identityTokenRepository = null
            interappRepository = null
            launchContextRepository = null
            logRepository = null
            // Also clears what remoteConfigRepository reports, which reads null until a new one is
            // built.
            registeredRemoteConfigRepository = null
            screenLockRepository = null
            smartDataProviderRepository = null
            userRepository = null
            // Rebuilt on next use over the emptied secure store.
            masterKeyProvider = null
            // Rebuilt by getDataFetchWorker with the new SMART provider and log repositories.
            dataFetchWorker = null
        }
    }
}
