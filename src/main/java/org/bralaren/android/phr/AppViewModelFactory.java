/*
 * Builds the view model for each screen from one set of repositories, schedulers, DAOs and
 * services handed to the constructor and kept in final fields. create runs a fixed chain of
 * isAssignableFrom tests. The first branch that matches wraps the shared fields in new use-case
 * objects and constructs its view model; a class that no branch matches ends in
 * IllegalArgumentException. Apart from those fields the factory keeps no state. Two create calls
 * for the same class therefore give two view models whose helpers are separate but whose
 * repositories are the same instances.
 */
package org.bralaren.android.phr;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import org.bralaren.android.phr.interapp.AuthorizationStateUpdater;
import org.bralaren.android.common.util.DefaultCryptoProvider;
import org.bralaren.android.common.time.clocksync.RemoteClockSyncService;
import org.bralaren.android.common.time.provider.TimeProvider;
import org.bralaren.android.phr.data.SemanticVersion;
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.did.DIDRepository;
import org.bralaren.android.phr.data.fhir.DataGroupManager;
import org.bralaren.android.phr.data.fhir.FHIRContextFactory;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository;
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.HAPIFHIRResourceValidatorFactory;
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository;
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;
import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository;
import org.bralaren.android.phr.data.rootdetection.RootDetectionRepository;
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;
import org.bralaren.android.phr.data.user.UserRepository;
import org.bralaren.android.phr.model.AppAttestationChecker;
import org.bralaren.android.phr.model.ConnectivityFacade;
import org.bralaren.android.phr.model.DataFetchFacade;
import org.bralaren.android.phr.model.ProviderSyncCoordinator;
import org.bralaren.android.phr.model.ResetDataUseCase;
import org.bralaren.android.phr.model.RootDetectionChecker;
import org.bralaren.android.phr.model.SyncCoordinator;
import org.bralaren.android.phr.accountsummary.GetAccountSummaryInfoUseCase;
import org.bralaren.android.phr.appauthorization.GetAppDetailInfoUseCase;
import org.bralaren.android.phr.browse.BrowseResourceSummaries;
import org.bralaren.android.phr.browse.DataTypesSummaryStore;
import org.bralaren.android.phr.browse.GetVerifiableCredentialsForBrowsingUseCase;
import org.bralaren.android.phr.browse.UnreadableResourcesUseCase;
import org.bralaren.android.phr.claims.GetClaimsForBrowsingUseCase;
import org.bralaren.android.phr.domain.clocksync.ClockSyncStatusChecker;
import org.bralaren.android.phr.domain.clocksync.ClockSyncTimeFetcher;
import org.bralaren.android.phr.domain.healthcards.ConnectDIDUseCase;
import org.bralaren.android.phr.domain.healthcards.UserDidDeleter;
import org.bralaren.android.phr.domain.healthcards.FetchVCsUseCase;
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase;
import org.bralaren.android.phr.domain.healthcards.VcFileLoader;
import org.bralaren.android.phr.sync.CreateRecordsArchiveUseCase;
import org.bralaren.android.phr.sync.CreateRootReadDataGroupUseCase;
import org.bralaren.android.phr.sync.CreateUiReadGroupUseCase;
import org.bralaren.android.phr.sync.CreateWriteDataGroupUseCase;
import org.bralaren.android.phr.sync.DataGroupProviderAssigner;
import org.bralaren.android.phr.sync.FetchPatientResourceUseCase;
import org.bralaren.android.phr.sync.FhirRecordsCleaner;
import org.bralaren.android.phr.sync.GetFHIRSourceDataUseCase;
import org.bralaren.android.phr.sync.FhirRecordsSourceHolder;
import org.bralaren.android.phr.sync.GetUnreadableFHIRSourceDataUseCase;
import org.bralaren.android.phr.sync.UpsertReadDataGroupUseCase;
import org.bralaren.android.phr.interapp.AuthorizationConsentCreator;
import org.bralaren.android.phr.interapp.AuthorizationRequestFetcher;
import org.bralaren.android.phr.interapp.ClientApplicationFetcher;
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase;
import org.bralaren.android.phr.interapp.ConnectionFetcher;
import org.bralaren.android.phr.interapp.DataSharingModeProvider;
import org.bralaren.android.phr.interapp.GenerateAuthorizationResponseCodeTokenUseCase;
import org.bralaren.android.phr.interapp.GenerateSeamlessConsentFlowIntentUseCase;
import org.bralaren.android.phr.interapp.GetAllowedScopesForClientApplicationUseCase;
import org.bralaren.android.phr.interapp.InterappActiveChecker;
import org.bralaren.android.phr.interapp.InterappAuthLauncher;
import org.bralaren.android.phr.interapp.InterappRepositoryChecker;
import org.bralaren.android.phr.interapp.InterappResetter;
import org.bralaren.android.phr.interapp.SaveClientAppInterfaceElementsUseCase;
import org.bralaren.android.phr.launchcontext.LaunchContextClearer;
import org.bralaren.android.phr.launchcontextui.LaunchContextGetter;
import org.bralaren.android.phr.launchcontextui.LaunchContextSetter;
import org.bralaren.android.phr.mainactivity.GetMainActivityInfoUseCase;
import org.bralaren.android.phr.notifications.NotificationStarter;
import org.bralaren.android.phr.domain.onboarding.CalculateOnboardingFlowTypeUseCase;
import org.bralaren.android.phr.selectprovider.AuthServiceConfigFetcher;
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory;
import org.bralaren.android.phr.selectprovider.AuthStateSaver;
import org.bralaren.android.phr.selectprovider.AuthorizationServiceProvider;
import org.bralaren.android.phr.selectprovider.CheckWhenProviderCanBeSynced;
import org.bralaren.android.phr.selectprovider.CreateSmartAuthRequestUseCase;
import org.bralaren.android.phr.selectprovider.DataProviderFetcher;
import org.bralaren.android.phr.selectprovider.GetClientAuthenticationUseCase;
import org.bralaren.android.phr.selectprovider.DataProviderListFetcher;
import org.bralaren.android.phr.selectprovider.GetProviderWithAuthLogUseCase;
import org.bralaren.android.phr.selectprovider.GetSelectProviderInfoUseCase;
import org.bralaren.android.phr.selectprovider.PatientIdExtractor;
import org.bralaren.android.phr.selectprovider.ProviderAuthLogger;
import org.bralaren.android.phr.selectprovider.ProviderAuthRevoker;
import org.bralaren.android.phr.selectprovider.ProviderSearchFactory;
import org.bralaren.android.phr.selectprovider.SmartAuthStateFetcher;
import org.bralaren.android.phr.selectprovider.SmartAuthStateLoader;
import org.bralaren.android.phr.selectprovider.AudienceResolver;
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase;
import org.bralaren.android.phr.domain.remoteconfig.CheckForCommonHealthNeedsUpdateUseCase;
import org.bralaren.android.phr.domain.remoteconfig.RemoteConfigSource;
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase;
import org.bralaren.android.phr.domain.resource.ResourceSummarizer;
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthConfigurator;
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthStatusChecker;
import org.bralaren.android.phr.screenlock.usecase.PasscodeChanger;
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker;
import org.bralaren.android.phr.screenlock.usecase.PasscodeValidator;
import org.bralaren.android.phr.screenlock.usecase.PasscodeVerifier;
import org.bralaren.android.phr.screenlock.usecase.ScreenLockBackoffFetcher;
import org.bralaren.android.phr.screenlock.usecase.ScreenLockCreator;
import org.bralaren.android.phr.screenlock.usecase.ScreenLockLocker;
import org.bralaren.android.phr.screenlock.usecase.ScreenLockStatusChecker;
import org.bralaren.android.phr.screenlock.usecase.ScreenLockUnlocker;
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase;
import org.bralaren.android.phr.updates.GetUpdatesUseCase;
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase;
import org.bralaren.android.phr.domain.user.GetProfileImageUseCase;
import org.bralaren.android.phr.domain.user.GetUserByIdUseCase;
import org.bralaren.android.phr.domain.user.HasPrimaryUserUseCase;
import org.bralaren.android.phr.domain.user.ObserveCurrentUserUseCase;
import org.bralaren.android.phr.domain.user.UpdateUserUseCase;
import org.bralaren.android.phr.domain.user.SaveProfileImageUseCase;
import org.bralaren.android.phr.onboarding.OnboardingViewModel;
import org.bralaren.android.phr.onboarding.profile.EditAccountProfileViewModel;
import org.bralaren.android.phr.provider.auth.ProviderAuthViewModel;
import org.bralaren.android.phr.service.ConnectivityStatusProvider;
import org.bralaren.android.phr.service.ContextLifecycleHandler;
import org.bralaren.android.phr.ui.accountsummary.AccountSummaryViewModel;
import org.bralaren.android.phr.ui.accountsummary.ExportDataViewModel;
import org.bralaren.android.phr.ui.appdetail.AppDetailViewModel;
import org.bralaren.android.phr.ui.appdetail.CloseConnectionViewModel;
import org.bralaren.android.phr.ui.cloudconnection.CloudConnectionDetailViewModel;
import org.bralaren.android.phr.ui.authorization.AuthorizationViewModel;
import org.bralaren.android.phr.ui.browse.BrowseDataTypesViewModel;
import org.bralaren.android.phr.ui.browse.BrowseResourcesByDataTypeViewModel;
import org.bralaren.android.phr.ui.browse.BrowseUnreadableResourcesViewModel;
import org.bralaren.android.phr.ui.claims.coverage.CoverageViewModel;
import org.bralaren.android.phr.ui.claims.explanationofbenefit.ExplanationOfBenefitViewModel;
import org.bralaren.android.phr.ui.claims.explanationofbenefit.PaymentDetailViewModel;
import org.bralaren.android.phr.ui.developeroptions.ImportTestDataViewModel;
import org.bralaren.android.phr.ui.healthcard.scan.AddHealthCardViewModel;
import org.bralaren.android.phr.ui.healthcard.scan.ScannerViewModel;
import org.bralaren.android.phr.ui.healthcard.scan.VerifierViewModel;
import org.bralaren.android.phr.ui.healthcard.healthlink.HealthLinkViewModel;
import org.bralaren.android.phr.ui.healthcard.healthlink.IngestIpsViewModel;
import org.bralaren.android.phr.ui.healthcard.recorddetail.HealthCardRecordDetailViewModel;
import org.bralaren.android.phr.data.dataprovider.IssuerDao;
import android.content.Context;
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao;
import org.bralaren.android.phr.data.fhir.ips.store.IPSStoreRemoteRepository;
import org.bralaren.android.phr.data.healthcards.HealthCardsDataSourceRepository;
import org.bralaren.android.phr.data.healthcards.SHLUIUseCase;
import org.bralaren.android.phr.data.screenlock.ScreenLockExemptionUseCase;
import org.bralaren.android.phr.data.user.PreferenceRepository;
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao;
import org.bralaren.android.phr.data.log.timeline.DefaultTimelineLogRepository;
import org.bralaren.android.phr.data.log.timeline.TimelineLogDao;
import org.bralaren.android.phr.data.log.timeline.TimelineLogLocalDataSource;
import org.bralaren.android.phr.ui.timeline.TimelineViewModel;
import org.bralaren.android.phr.ui.widgets.WidgetViewModel;
import org.bralaren.android.phr.data.vaccine.VaccineRepository;
import org.bralaren.android.phr.data.wallet.ExternalWalletRepository;
import org.bralaren.android.phr.onboarding.ConsentViewModel;
import org.bralaren.android.phr.service.ips.IPSStoreDeleteUseCase;
import org.bralaren.android.phr.ui.addhealthdata.SharedViewModel;
import org.bralaren.android.phr.ui.healthcard.HealthCardViewModel;
import org.bralaren.android.phr.ui.privacypolicy.PrivacyPolicyConsentViewModel;
import org.bralaren.android.phr.ui.shl.SHLInterappCardViewModel;
import org.bralaren.android.phr.ui.shl.IpsViewModel;
import org.bralaren.android.phr.ui.shl.RequestIPSFromAPIUseCase;
import org.bralaren.android.phr.data.fhir.ips.generator.GenerateIPSUseCase;
import org.bralaren.android.phr.service.ips.IPSStoreUseCase;
import org.bralaren.android.common.http.DefaultHTTPService;
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerStateMachineFactory;
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard.SMARTHealthCardHandler;
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.UnsupportedSMARTHealthLinkHandler;
import org.bralaren.commonhealth.commontrust.verifiablecredentials.verifier.SMARTHealthCardVerifier;
import org.bralaren.android.phr.ui.browse.BrowseVerifiableCredentialsViewModel;
import org.bralaren.android.phr.ui.browse.ExpiredWalletViewModel;
import org.bralaren.android.phr.ui.browse.WalletViewModel;
import org.bralaren.android.phr.ui.claims.ClaimsBrowserViewModel;
import org.bralaren.android.phr.ui.provider.ProviderAuthInvitationCodeViewModel;
import org.bralaren.android.phr.ui.provider.SiteViewModel;
import org.bralaren.android.phr.ui.authorization.CloudSharingConsentViewModel;
import org.bralaren.android.phr.data.cloudsharing.repository.CloudStorageRepository;
import androidx.work.WorkManager;
import org.bralaren.android.phr.ui.provider.ProviderDetailViewModel;
import org.bralaren.android.phr.ui.provider.SelectProviderViewModel;
import org.bralaren.android.phr.ui.resource.FHIRSourceDataViewModel;
import org.bralaren.android.phr.ui.resource.ResourceDetailViewModel;
import org.bralaren.android.phr.ui.screenlock.BiometricAuthViewModel;
import org.bralaren.android.phr.ui.screenlock.BiometricLockViewModel;
import org.bralaren.android.phr.ui.screenlock.ConfirmScreenLockViewModel;
import org.bralaren.android.phr.ui.screenlock.CreateScreenLockViewModel;
import org.bralaren.android.phr.ui.screenlock.ScreenLockViewModel;
import org.bralaren.android.phr.ui.screenlock.UpdateScreenLockViewModel;
import org.bralaren.android.phr.ui.updates.SingleUpdatesBatchViewModel;
import org.bralaren.android.phr.ui.updates.UpdatesViewModel;
import org.bralaren.android.phr.util.AuthorizationServiceFactory;
import org.bralaren.android.phr.worker.datafetch.FetchManager;
import org.bralaren.android.phr.worker.providersync.ProviderSyncScheduler;
import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncScheduler;
import org.bralaren.android.phr.worker.connectedappaudit.ConnectedAppAuditScheduler;
import org.bralaren.android.phr.worker.datamigration.DataMigrationScheduler;
import org.bralaren.android.phr.worker.timesync.TimeSyncWorker;
import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncScheduler;

/**
 * Overrides create and never calls the base NewInstanceFactory version, so no view model is built
 * through its no-argument constructor; each one comes from an explicit branch below.
 * ViewModelProvider calls create only when its store has no view model for the requested key, so
 * these objects live as long as that store.
 */
public final class AppViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * Shared by many branches, directly or inside use cases such as GetCurrentUserUseCase, which
     * are rebuilt around this same instance on every create call.
     */
    private final UserRepository userRepository;
    /**
     * Backs every screen-lock helper (creator, locker, unlocker, passcode verifier and changer,
     * biometric configurator and checker, backoff fetcher). It also reaches the browse, detail,
     * updates and account-summary use cases, so they all see one lock state.
     */
    private final ScreenLockRepository screenLockRepository;
    /**
     * Handed to provider selection, provider auth and detail, browsing, import, IPS generation and
     * cloud-sharing consent, either raw or inside a use case.
     */
    private final SMARTDataProviderRepository dataProviderRepository;
    /**
     * Used only by FetchPatientResourceUseCase in the ProviderAuthViewModel branch and by
     * ConnectDIDUseCase and FetchVCsUseCase in the ProviderDetailViewModel branch.
     */
    private final FHIRFetchDataSourceRepository fhirFetchDataSourceRepository;
    /**
     * The most widely passed records source here; every browse, claims, timeline, widget, export
     * and IPS branch reads through this one instance.
     */
    private final FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository;
    /**
     * Used only by the two InsertVCsUseCase builds (UpdatesViewModel, AddHealthCardViewModel) and
     * by IngestIpsViewModel.
     */
    private final FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository;
    /**
     * Typed AudienceResolver despite its name; its sole use is CreateSmartAuthRequestUseCase. The
     * constructor does not null-check it, so a null here only shows up when that use case touches
     * it.
     */
    private final AudienceResolver authorizationRepository;
    /**
     * Reaches AuthorizationServiceProvider and FetchPatientResourceUseCase for provider auth, and
     * ConnectDIDUseCase and FetchVCsUseCase for provider detail.
     */
    private final AuthorizationServiceFactory authorizationServiceFactory;
    /**
     * Wrapped in a new ResetDataUseCase in both the MainActivityViewModel and PhrViewModel
     * branches, so both screens reset through the same action.
     */
    private final SuspendAction resetDataService;
    /**
     * Passed to both coordinators in the main-activity branch and to each DataFetchFacade
     * (provider detail, updates).
     */
    private final FetchManager dataFetchManager;
    /**
     * Given to both SyncCoordinator and ProviderSyncCoordinator, so either coordinator drives the
     * same scheduler instance.
     */
    private final ProviderSyncScheduler providerSyncManager;
    /**
     * Like providerSyncManager, shared by both coordinators.
     */
    private final ClientApplicationSyncScheduler clientApplicationSyncManager;
    /**
     * Only SyncCoordinator receives this scheduler; ProviderSyncCoordinator does not.
     */
    private final ConnectedAppAuditScheduler connectedAppAuditManager;
    /**
     * Used by the data-group use cases, both ConnectionCloseUseCase builds, InsertVCsUseCase, and
     * the cloud, ingest and consent view models.
     */
    private final DataGroupRepository dataGroupRepository;
    /**
     * Always passed alongside dataGroupRepository, and only into the three onboarding group
     * creators and UpsertReadDataGroupUseCase.
     */
    private final DataGroupManager dataGroupManager;
    /**
     * Feeds the interapp helpers in the main-activity, onboarding and authorization branches, and
     * the summary, updates and app-detail use cases.
     */
    private final InterappRepository interappRepository;
    /**
     * Its only consumer is CreateRecordsArchiveUseCase in the ExportDataViewModel branch.
     */
    private final ExportRecordsRepository exportRecordsRepository;
    /**
     * Passed to the provider search, auth logging, summary, detail, updates and app-detail use
     * cases.
     */
    private final LogRepository logRepository;
    /**
     * Only FetchPatientResourceUseCase receives this validator factory.
     */
    private final HAPIFHIRResourceValidatorFactory validatorFactory;
    /**
     * Wrapped in a RootDetectionChecker for the main-activity and authorization branches, each
     * build getting its own checker over this instance.
     */
    private final RootDetectionRepository rootDetectionRepository;
    /**
     * Typed ResourceSummarizer. It goes to the browse, resource-detail, single-batch, unreadable
     * and claims use cases and directly to the coverage, explanation-of-benefit and payment-detail
     * view models.
     */
    private final ResourceSummarizer uiResourceManager;
    /**
     * Only SyncCoordinator receives this scheduler.
     */
    private final DataMigrationScheduler dataMigrationManager;
    /**
     * Read through two main-activity helpers: the update check and RemoteConfigSource.
     */
    private final RemoteConfigRepository remoteConfigRepository;
    /**
     * Passed only to CheckForCommonHealthNeedsUpdateUseCase, together with remoteConfigRepository.
     */
    private final SemanticVersion currentVersion;
    /**
     * Typed TimeSyncWorker; SyncCoordinator is its sole consumer.
     */
    private final TimeSyncWorker remoteClockSyncManager;
    /**
     * Wrapped by ClockSyncStatusChecker (main activity, onboarding) and ClockSyncTimeFetcher (main
     * activity, screen lock), and passed raw to PhrViewModel.
     */
    private final RemoteClockSyncService remoteClockSyncService;
    /**
     * The last of the seven schedulers that SyncCoordinator takes, and used nowhere else.
     */
    private final ReadDataGroupSyncScheduler readDataGroupSyncManager;
    /**
     * Typed ContextLifecycleHandler; it reaches only NotificationStarter in the main-activity
     * branch.
     */
    private final ContextLifecycleHandler notificationService;
    /**
     * Read and written by the main-activity clearer and setter, the onboarding flow-type and
     * clearer use cases, and the updates getter and setter.
     */
    private final LaunchContextRepository launchContextRepository;
    /**
     * Used by the account-summary use case and UserDidDeleter, provider-detail info,
     * ConnectDIDUseCase, FetchVCsUseCase and VcFileLoader.
     */
    private final DIDRepository didRepository;
    /**
     * Passed to the verifiable-credential browsing use case, IngestIpsViewModel and
     * GenerateIPSUseCase.
     */
    private final FHIRContextFactory fhirContextFactory;
    /**
     * Its only consumer is CheckWhenProviderCanBeSynced in the ProviderDetailViewModel branch.
     */
    private final TimeProvider timeProvider;
    /**
     * Given to CreateSmartAuthRequestUseCase and FetchPatientResourceUseCase. The constructor does
     * not null-check it.
     */
    private final ConformanceDeviationManager conformanceDeviationManager;
    /**
     * Typed ConnectivityStatusProvider. It is wrapped in ConnectivityFacade for onboarding and
     * consent and passed raw to PhrViewModel.
     */
    private final ConnectivityStatusProvider connectivityManagerService;
    /**
     * Passed raw to the three health-card view models: record detail, HealthCardViewModel and
     * WalletViewModel.
     */
    private final IssuerDao issuerDao;
    /**
     * PhrViewModel is the only view model that receives it.
     */
    private final PreferenceRepository preferenceRepository;
    /** The application context, for PhrViewModel. */
    private final Context appContext;
    /**
     * Reaches HealthCardViewModel directly, each SHLUIUseCase build, and RequestIPSFromAPIUseCase.
     */
    private final HealthCardsDataSourceRepository healthCardsDataSourceRepository;
    /**
     * Shared by HealthCardViewModel and SHLInterappCardViewModel.
     */
    private final ExternalWalletRepository externalWalletRepository;
    /**
     * HealthCardViewModel is its only consumer.
     */
    private final VaccineRepository vaccineRepository;
    /**
     * SHLInterappCardViewModel is its only consumer.
     */
    private final SHLDao shlDao;
    /**
     * Wrapped separately by IPSStoreDeleteUseCase (SHL interapp card) and IPSStoreUseCase (IPS),
     * both over this instance.
     */
    private final IPSStoreRemoteRepository ipsStoreRemoteRepository;
    /**
     * Passed raw both to MainActivityViewModel and to PrivacyPolicyConsentViewModel.
     */
    private final PrivacyPolicyConsentDao privacyPolicyConsentDao;
    /**
     * Wrapped, on each TimelineViewModel build, in a new local data source and repository.
     */
    private final TimelineLogDao timelineLogDao;
    /**
     * Shared by the cloud-connection detail and cloud-sharing consent view models.
     */
    private final CloudStorageRepository cloudStorageRepository;

    /**
     * Only stores its arguments and builds no collaborators, so all wiring cost falls on create.
     * Many parameters have distinct types, which lets the compiler catch most argument swaps at
     * the call site.
     */
    public AppViewModelFactory(
            UserRepository userRepository,
            ScreenLockRepository screenLockRepository,
            SMARTDataProviderRepository dataProviderRepository,
            FHIRFetchDataSourceRepository fhirFetchDataSourceRepository,
            FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository,
            FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository,
            AudienceResolver authorizationRepository,
            AuthorizationServiceFactory authorizationServiceFactory,
            SuspendAction resetDataService,
            FetchManager dataFetchManager,
            ProviderSyncScheduler providerSyncManager,
            ClientApplicationSyncScheduler clientApplicationSyncManager,
            ConnectedAppAuditScheduler connectedAppAuditManager,
            DataGroupRepository dataGroupRepository,
            DataGroupManager dataGroupManager,
            InterappRepository interappRepository,
            ExportRecordsRepository exportRecordsRepository,
            LogRepository logRepository,
            HAPIFHIRResourceValidatorFactory validatorFactory,
            RootDetectionRepository rootDetectionRepository,
            ResourceSummarizer uiResourceManager,
            DataMigrationScheduler dataMigrationManager,
            RemoteConfigRepository remoteConfigRepository,
            SemanticVersion currentVersion,
            TimeSyncWorker remoteClockSyncManager,
            RemoteClockSyncService remoteClockSyncService,
            ReadDataGroupSyncScheduler readDataGroupSyncManager,
            ContextLifecycleHandler notificationService,
            LaunchContextRepository launchContextRepository,
            DIDRepository didRepository,
            FHIRContextFactory fhirContextFactory,
            TimeProvider timeProvider,
            ConformanceDeviationManager conformanceDeviationManager,
            ConnectivityStatusProvider connectivityManagerService,
            IssuerDao issuerDao,
            PreferenceRepository preferenceRepository,
            Context appContext,
            HealthCardsDataSourceRepository healthCardsDataSourceRepository,
            ExternalWalletRepository externalWalletRepository,
            VaccineRepository vaccineRepository,
            SHLDao shlDao,
            IPSStoreRemoteRepository ipsStoreRemoteRepository,
            PrivacyPolicyConsentDao privacyPolicyConsentDao,
            TimelineLogDao timelineLogDao,
            CloudStorageRepository cloudStorageRepository
    ) {
        // Each check throws, naming the parameter, before any field is assigned. The 32 checked
        // arguments run up to connectivityManagerService. authorizationRepository,
        // conformanceDeviationManager and every parameter after connectivityManagerService go
        // unchecked, so a null among them stays hidden until a branch uses it.
        Intrinsics.checkNotNullParameter(userRepository, "userRepository");
        Intrinsics.checkNotNullParameter(screenLockRepository, "screenLockRepository");
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        Intrinsics.checkNotNullParameter(fhirFetchDataSourceRepository, "fhirFetchDataSourceRepository");
        Intrinsics.checkNotNullParameter(fhirRecordsDataSourceRepository, "fhirRecordsDataSourceRepository");
        Intrinsics.checkNotNullParameter(fhirRecordsDataStoreRepository, "fhirRecordsDataStoreRepository");
        Intrinsics.checkNotNullParameter(authorizationServiceFactory, "authorizationServiceFactory");
        Intrinsics.checkNotNullParameter(resetDataService, "resetDataService");
        Intrinsics.checkNotNullParameter(dataFetchManager, "dataFetchManager");
        Intrinsics.checkNotNullParameter(providerSyncManager, "providerSyncManager");
        Intrinsics.checkNotNullParameter(clientApplicationSyncManager, "clientApplicationSyncManager");
        Intrinsics.checkNotNullParameter(connectedAppAuditManager, "connectedAppAuditManager");
        Intrinsics.checkNotNullParameter(dataGroupRepository, "dataGroupRepository");
        Intrinsics.checkNotNullParameter(dataGroupManager, "dataGroupManager");
        Intrinsics.checkNotNullParameter(interappRepository, "interappRepository");
        Intrinsics.checkNotNullParameter(exportRecordsRepository, "exportRecordsRepository");
        Intrinsics.checkNotNullParameter(logRepository, "logRepository");
        Intrinsics.checkNotNullParameter(validatorFactory, "validatorFactory");
        Intrinsics.checkNotNullParameter(rootDetectionRepository, "rootDetectionRepository");
        Intrinsics.checkNotNullParameter(uiResourceManager, "uiResourceManager");
        Intrinsics.checkNotNullParameter(dataMigrationManager, "dataMigrationManager");
        Intrinsics.checkNotNullParameter(remoteConfigRepository, "remoteConfigRepository");
        Intrinsics.checkNotNullParameter(currentVersion, "currentVersion");
        Intrinsics.checkNotNullParameter(remoteClockSyncManager, "remoteClockSyncManager");
        Intrinsics.checkNotNullParameter(remoteClockSyncService, "remoteClockSyncService");
        Intrinsics.checkNotNullParameter(readDataGroupSyncManager, "readDataGroupSyncManager");
        Intrinsics.checkNotNullParameter(notificationService, "notificationService");
        Intrinsics.checkNotNullParameter(launchContextRepository, "launchContextRepository");
        Intrinsics.checkNotNullParameter(didRepository, "didRepository");
        Intrinsics.checkNotNullParameter(fhirContextFactory, "fhirContextFactory");
        Intrinsics.checkNotNullParameter(timeProvider, "timeProvider");
        Intrinsics.checkNotNullParameter(connectivityManagerService, "connectivityManagerService");
        // Each field is final and set exactly once here, which is what lets every create call
        // share the same instances without synchronisation on the factory.
        this.userRepository = userRepository;
        this.screenLockRepository = screenLockRepository;
        this.dataProviderRepository = dataProviderRepository;
        this.fhirFetchDataSourceRepository = fhirFetchDataSourceRepository;
        this.fhirRecordsDataSourceRepository = fhirRecordsDataSourceRepository;
        this.fhirRecordsDataStoreRepository = fhirRecordsDataStoreRepository;
        this.authorizationRepository = authorizationRepository;
        this.authorizationServiceFactory = authorizationServiceFactory;
        this.resetDataService = resetDataService;
        this.dataFetchManager = dataFetchManager;
        this.providerSyncManager = providerSyncManager;
        this.clientApplicationSyncManager = clientApplicationSyncManager;
        this.connectedAppAuditManager = connectedAppAuditManager;
        this.dataGroupRepository = dataGroupRepository;
        this.dataGroupManager = dataGroupManager;
        this.interappRepository = interappRepository;
        this.exportRecordsRepository = exportRecordsRepository;
        this.logRepository = logRepository;
        this.validatorFactory = validatorFactory;
        this.rootDetectionRepository = rootDetectionRepository;
        this.uiResourceManager = uiResourceManager;
        this.dataMigrationManager = dataMigrationManager;
        this.remoteConfigRepository = remoteConfigRepository;
        this.currentVersion = currentVersion;
        this.remoteClockSyncManager = remoteClockSyncManager;
        this.remoteClockSyncService = remoteClockSyncService;
        this.readDataGroupSyncManager = readDataGroupSyncManager;
        this.notificationService = notificationService;
        this.launchContextRepository = launchContextRepository;
        this.didRepository = didRepository;
        this.fhirContextFactory = fhirContextFactory;
        this.timeProvider = timeProvider;
        this.conformanceDeviationManager = conformanceDeviationManager;
        this.connectivityManagerService = connectivityManagerService;
        this.issuerDao = issuerDao;
        this.preferenceRepository = preferenceRepository;
        this.appContext = appContext;
        this.healthCardsDataSourceRepository = healthCardsDataSourceRepository;
        this.externalWalletRepository = externalWalletRepository;
        this.vaccineRepository = vaccineRepository;
        this.shlDao = shlDao;
        this.ipsStoreRemoteRepository = ipsStoreRemoteRepository;
        this.privacyPolicyConsentDao = privacyPolicyConsentDao;
        this.timelineLogDao = timelineLogDao;
        this.cloudStorageRepository = cloudStorageRepository;
    }

    /**
     * isAssignableFrom is true when the listed class is modelClass itself or a subtype of it.
     * Branches are tried top to bottom, so order decides what a supertype request gets:
     * create(ViewModel.class) matches the first test and returns a MainActivityViewModel. A
     * subclass of a listed view model matches none of the tests and throws, so a new view model
     * needs its own branch before the final else.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Rejects a null class before any isAssignableFrom call could dereference it.
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // Declared as the common supertype so each branch can assign its own class; the one cast
        // at the end converts it back.
        ViewModel model;

        // The widest branch: twenty new collaborators plus the raw privacy-policy DAO. Being
        // first, it also answers requests for any supertype of MainActivityViewModel, ViewModel
        // included.
        if (modelClass.isAssignableFrom(MainActivityViewModel.class)) {
            ObserveCurrentUserUseCase observeCurrentUserUseCase = new ObserveCurrentUserUseCase(userRepository);
            PasscodeSetChecker passcodeSetChecker = new PasscodeSetChecker(screenLockRepository);
            ProviderSearchFactory providerSearchFactory = new ProviderSearchFactory(dataProviderRepository, logRepository);
            ResetDataUseCase resetDataUseCase = new ResetDataUseCase(resetDataService);
            // Receives all seven schedulers in this fixed order: data fetch, provider sync, client
            // app sync, connected-app audit, data migration, clock sync, read data group sync. The
            // constructor is positional, so swapping two of them of compatible type would not be
            // flagged.
            SyncCoordinator syncCoordinator = new SyncCoordinator(
                    dataFetchManager,
                    providerSyncManager,
                    clientApplicationSyncManager,
                    connectedAppAuditManager,
                    dataMigrationManager, remoteClockSyncManager, readDataGroupSyncManager
            );
            // Takes only the first three schedulers that SyncCoordinator gets, wrapping the same
            // instances.
            ProviderSyncCoordinator providerSyncCoordinator = new ProviderSyncCoordinator(
                    dataFetchManager,
                    providerSyncManager,
                    clientApplicationSyncManager
            );
            // Takes no dependencies; the authorization branch builds its own instance the same
            // way.
            AppAttestationChecker appAttestationChecker = new AppAttestationChecker();
            ScreenLockLocker screenLockLocker = new ScreenLockLocker(screenLockRepository);
            FhirRecordsCleaner fhirRecordsCleaner = new FhirRecordsCleaner(fhirRecordsDataSourceRepository);
            RootDetectionChecker rootDetectionChecker = new RootDetectionChecker(rootDetectionRepository);
            GetMainActivityInfoUseCase getMainActivityInfoUseCase = new GetMainActivityInfoUseCase(userRepository);
            // Gets both the remote config repository and currentVersion, the only place the
            // version reaches a use case.
            CheckForCommonHealthNeedsUpdateUseCase checkForCommonHealthNeedsUpdateUseCase = new CheckForCommonHealthNeedsUpdateUseCase(remoteConfigRepository, currentVersion);
            RemoteConfigSource remoteConfigSource = new RemoteConfigSource(remoteConfigRepository);
            // The one place notificationService is used.
            NotificationStarter notificationStarter = new NotificationStarter(notificationService);
            // This LaunchContextClearer is the imported launchcontext one; the setter beside it
            // writes through the same repository.
            LaunchContextClearer launchContextClearer = new LaunchContextClearer(launchContextRepository);
            LaunchContextSetter launchContextSetter = new LaunchContextSetter(launchContextRepository);
            InterappActiveChecker interappActiveChecker = new InterappActiveChecker(interappRepository);
            InterappResetter interappResetter = new InterappResetter(interappRepository);
            // The status checker and the time fetcher below wrap the same clock sync service.
            ClockSyncStatusChecker clockSyncStatusChecker = new ClockSyncStatusChecker(remoteClockSyncService);
            ClockSyncTimeFetcher clockSyncTimeFetcher = new ClockSyncTimeFetcher(remoteClockSyncService);

            // Arguments are positional and must follow the constructor's order.
            // privacyPolicyConsentDao goes in unwrapped.
            model = new MainActivityViewModel(
                    observeCurrentUserUseCase,
                    passcodeSetChecker,
                    providerSearchFactory,
                    resetDataUseCase,
                    syncCoordinator,
                    providerSyncCoordinator,
                    appAttestationChecker,
                    screenLockLocker,
                    fhirRecordsCleaner,
                    rootDetectionChecker,
                    getMainActivityInfoUseCase,
                    checkForCommonHealthNeedsUpdateUseCase,
                    remoteConfigSource,
                    notificationStarter,
                    launchContextClearer,
                    launchContextSetter,
                    interappActiveChecker,
                    interappResetter,
                    clockSyncStatusChecker,
                    clockSyncTimeFetcher,
                    privacyPolicyConsentDao
            );
        } else if (modelClass.isAssignableFrom(OnboardingViewModel.class)) {
            // Builds the onboarding helpers: user lookup and update, passcode check, data-group
            // creation, flow choice and interapp launch.
            HasPrimaryUserUseCase hasPrimaryUserUseCase = new HasPrimaryUserUseCase(userRepository);
            PasscodeSetChecker passcodeSetChecker = new PasscodeSetChecker(screenLockRepository);
            GetCurrentUserUseCase getCurrentUserUseCase = new GetCurrentUserUseCase(userRepository);
            UpdateUserUseCase updateUserUseCase = new UpdateUserUseCase(userRepository);
            // Each of the three group creators gets the same repository and manager pair, so
            // groups made during onboarding all go through one store.
            CreateRootReadDataGroupUseCase createRootReadDataGroupUseCase = new CreateRootReadDataGroupUseCase(
                    dataGroupRepository,
                    dataGroupManager
            );
            CreateWriteDataGroupUseCase createWriteDataGroupUseCase = new CreateWriteDataGroupUseCase(
                    dataGroupRepository,
                    dataGroupManager
            );
            CreateUiReadGroupUseCase createUiReadGroupUseCase = new CreateUiReadGroupUseCase(dataGroupRepository, dataGroupManager);
            // Chooses the onboarding flow from two sources: the launch context and the interapp
            // state.
            CalculateOnboardingFlowTypeUseCase calculateOnboardingFlowTypeUseCase = new CalculateOnboardingFlowTypeUseCase(
                    launchContextRepository, interappRepository
            );
            // Fully qualified because the imported LaunchContextClearer from the launchcontext
            // package, used by the main-activity branch, has the same simple name.
            org.bralaren.android.phr.domain.onboarding.LaunchContextClearer launchContextClearer = new org.bralaren.android.phr.domain.onboarding.LaunchContextClearer(launchContextRepository);
            GenerateSeamlessConsentFlowIntentUseCase generateSeamlessConsentFlowIntentUseCase = new GenerateSeamlessConsentFlowIntentUseCase(
                    interappRepository
            );
            // Built over interappRepository, like the seamless-consent use case above.
            InterappAuthLauncher interappAuthLauncher = new InterappAuthLauncher(interappRepository);

            // The last four collaborators are built inline; the clock checker and connectivity
            // facade are new instances, separate from those in other branches.
            model = new OnboardingViewModel(
                    hasPrimaryUserUseCase,
                    passcodeSetChecker,
                    getCurrentUserUseCase,
                    updateUserUseCase,
                    createRootReadDataGroupUseCase,
                    createWriteDataGroupUseCase,
                    createUiReadGroupUseCase,
                    calculateOnboardingFlowTypeUseCase,
                    launchContextClearer,
                    generateSeamlessConsentFlowIntentUseCase,
                    interappAuthLauncher,
                    new ConnectionFetcher(interappRepository),
                    new ClientApplicationFetcher(interappRepository),
                    new ClockSyncStatusChecker(remoteClockSyncService),
                    new ConnectivityFacade(connectivityManagerService)
            );
        } else if (modelClass.isAssignableFrom(CreateScreenLockViewModel.class)) {
            // Only the creator touches the repository; the validator takes no dependencies.
            ScreenLockCreator screenLockCreator = new ScreenLockCreator(screenLockRepository);
            PasscodeValidator passcodeValidator = new PasscodeValidator();

            model = new CreateScreenLockViewModel(
                    screenLockCreator,
                    passcodeValidator
            );
        } else if (modelClass.isAssignableFrom(ProviderAuthViewModel.class)) {
            // Fourteen collaborators; nine of them take dataProviderRepository, so provider state,
            // auth state and client authentication all read one repository.
            GetUserByIdUseCase getUserByIdUseCase = new GetUserByIdUseCase(userRepository);
            DataProviderFetcher dataProviderFetcher = new DataProviderFetcher(dataProviderRepository);
            // Receives the two fields that skip the null check at construction.
            CreateSmartAuthRequestUseCase createSmartAuthRequestUseCase = new CreateSmartAuthRequestUseCase(
                    dataProviderRepository,
                    conformanceDeviationManager,
                    authorizationRepository
            );
            SmartAuthStateFetcher smartAuthStateFetcher = new SmartAuthStateFetcher(dataProviderRepository);
            ProviderAuthRevoker providerAuthRevoker = new ProviderAuthRevoker(dataProviderRepository);
            AuthServiceConfigFetcher authServiceConfigFetcher = new AuthServiceConfigFetcher(dataProviderRepository);
            // authorizationServiceFactory reaches this view model twice: through this provider and
            // through FetchPatientResourceUseCase below.
            AuthorizationServiceProvider authorizationServiceProvider = new AuthorizationServiceProvider(authorizationServiceFactory);
            // The only place validatorFactory is used; it also shares conformanceDeviationManager
            // with the auth request use case.
            FetchPatientResourceUseCase fetchPatientResourceUseCase = new FetchPatientResourceUseCase(
                    fhirFetchDataSourceRepository,
                    authorizationServiceFactory,
                    validatorFactory,
                    conformanceDeviationManager
            );
            SmartAuthStateLoader smartAuthStateLoader = new SmartAuthStateLoader(dataProviderRepository);
            ProviderAuthLogger providerAuthLogger = new ProviderAuthLogger(logRepository);
            AuthStateSaver authStateSaver = new AuthStateSaver(dataProviderRepository);
            // Takes no dependencies.
            PatientIdExtractor patientIdExtractor = new PatientIdExtractor();
            GetClientAuthenticationUseCase getClientAuthenticationUseCase = new GetClientAuthenticationUseCase(dataProviderRepository);
            AuthStateHolderFactory authStateHolderFactory = new AuthStateHolderFactory(dataProviderRepository);

            model = new ProviderAuthViewModel(
                    getUserByIdUseCase,
                    dataProviderFetcher,
                    createSmartAuthRequestUseCase,
                    smartAuthStateFetcher,
                    providerAuthRevoker,
                    authServiceConfigFetcher,
                    authorizationServiceProvider,
                    fetchPatientResourceUseCase,
                    smartAuthStateLoader,
                    providerAuthLogger,
                    authStateSaver,
                    patientIdExtractor,
                    getClientAuthenticationUseCase,
                    authStateHolderFactory
            );
        } else if (modelClass.isAssignableFrom(SelectProviderViewModel.class)) {
            // A single use case combines four repositories: interapp, user, provider and log.
            model = new SelectProviderViewModel(
                    new GetSelectProviderInfoUseCase(
                            interappRepository, userRepository, dataProviderRepository, logRepository
                    )
            );
        } else if (modelClass.isAssignableFrom(EditAccountProfileViewModel.class)) {
            // All four use cases wrap the same userRepository.
            model = new EditAccountProfileViewModel(
                    new GetCurrentUserUseCase(userRepository),
                    new UpdateUserUseCase(userRepository),
                    new SaveProfileImageUseCase(userRepository),
                    new GetProfileImageUseCase(userRepository)
            );
        } else if (modelClass.isAssignableFrom(FHIRSourceDataViewModel.class)) {
            // Each of the two use cases gets fhirRecordsDataSourceRepository and its default
            // compute dispatcher.
            ViewModel modelCasted = new FHIRSourceDataViewModel(
                    new GetCurrentUserUseCase(userRepository),
                    new GetFHIRSourceDataUseCase(fhirRecordsDataSourceRepository, Dispatchers.getDefault()),
                    new GetUnreadableFHIRSourceDataUseCase(fhirRecordsDataSourceRepository, Dispatchers.getDefault())
            );
            model = modelCasted;
        } else if (modelClass.isAssignableFrom(ExportDataViewModel.class)) {
            // The archive use case gets its two repositories and its default compute dispatcher.
            model = new ExportDataViewModel(
                    new GetCurrentUserUseCase(userRepository),
                    new CreateRecordsArchiveUseCase(
                            fhirRecordsDataSourceRepository, exportRecordsRepository, Dispatchers.getDefault()
                    )
            );
        } else if (modelClass.isAssignableFrom(AccountSummaryViewModel.class)) {
            // Six repositories feed the one summary use case; the three helpers below each wrap a
            // single repository.
            GetAccountSummaryInfoUseCase getAccountSummaryInfoUseCase = new GetAccountSummaryInfoUseCase(
                    userRepository, interappRepository,
                    dataProviderRepository, logRepository, screenLockRepository, didRepository
            );
            InterappRepositoryChecker interappRepositoryChecker = new InterappRepositoryChecker(interappRepository);
            BiometricAuthConfigurator biometricAuthConfigurator = new BiometricAuthConfigurator(screenLockRepository);
            // Wraps didRepository, the same one the summary use case reads.
            UserDidDeleter userDidDeleter = new UserDidDeleter(didRepository);

            model = new AccountSummaryViewModel(
                    getAccountSummaryInfoUseCase,
                    interappRepositoryChecker,
                    biometricAuthConfigurator,
                    userDidDeleter
            );
        } else if (modelClass.isAssignableFrom(BiometricAuthViewModel.class)) {
            // The same single-configurator wiring as the BiometricLockViewModel branch.
            BiometricAuthConfigurator biometricAuthConfigurator = new BiometricAuthConfigurator(screenLockRepository);

            model = new BiometricAuthViewModel(
                    biometricAuthConfigurator
            );
        } else if (modelClass.isAssignableFrom(ScreenLockViewModel.class)) {
            // Four helpers wrap screenLockRepository. The fifth reads time from the remote clock
            // sync service instead.
            ScreenLockUnlocker screenLockUnlocker = new ScreenLockUnlocker(screenLockRepository);
            BiometricAuthStatusChecker biometricAuthStatusChecker = new BiometricAuthStatusChecker(screenLockRepository);
            BiometricAuthConfigurator biometricAuthConfigurator = new BiometricAuthConfigurator(screenLockRepository);
            ScreenLockBackoffFetcher screenLockBackoffFetcher = new ScreenLockBackoffFetcher(screenLockRepository);
            ClockSyncTimeFetcher clockSyncTimeFetcher = new ClockSyncTimeFetcher(remoteClockSyncService);

            model = new ScreenLockViewModel(
                    screenLockUnlocker,
                    biometricAuthStatusChecker,
                    biometricAuthConfigurator,
                    screenLockBackoffFetcher,
                    clockSyncTimeFetcher
            );
        } else if (modelClass.isAssignableFrom(AuthorizationViewModel.class)) {
            // The crypto provider is the use case's default one.
            model = new AuthorizationViewModel(
                    new PasscodeSetChecker(screenLockRepository),
                    new AppAttestationChecker(),
                    new ScreenLockLocker(screenLockRepository),
                    new AuthorizationRequestFetcher(interappRepository),
                    new GetCurrentUserUseCase(userRepository),
                    new AuthorizationStateUpdater(interappRepository),
                    new GenerateAuthorizationResponseCodeTokenUseCase(interappRepository),
                    new AuthorizationConsentCreator(interappRepository),
                    new DataSharingModeProvider(interappRepository),
                    new UpsertReadDataGroupUseCase(dataGroupRepository, dataGroupManager),
                    new ConnectionFetcher(interappRepository),
                    new ClientApplicationFetcher(interappRepository),
                    new RootDetectionChecker(rootDetectionRepository),
                    new SaveClientAppInterfaceElementsUseCase(interappRepository),
                    new ConnectionCloseUseCase(interappRepository, dataGroupRepository),
                    new GetAllowedScopesForClientApplicationUseCase(interappRepository),
                    new ScreenLockStatusChecker(screenLockRepository),
                    new InterappActiveChecker(interappRepository),
                    new InterappResetter(interappRepository),
                    new DefaultCryptoProvider()
            );
        } else if (modelClass.isAssignableFrom(ProviderDetailViewModel.class)) {
            // Wraps the records source so the detail screen can list a provider's records.
            FhirRecordsSourceHolder providerRecords = new FhirRecordsSourceHolder(fhirRecordsDataSourceRepository);
            // Five repositories feed this use case, including fhirRecordsDataSourceRepository and
            // didRepository.
            ProviderDetailInfoUseCase providerDetailInfoUseCase = new ProviderDetailInfoUseCase(
                    userRepository, dataProviderRepository, logRepository, fhirRecordsDataSourceRepository, didRepository);
            ProviderAuthLogger providerAuthLogger = new ProviderAuthLogger(logRepository);
            ProviderAuthRevoker providerAuthRevoker = new ProviderAuthRevoker(dataProviderRepository);
            // Assigns providers to data groups through dataGroupRepository alone.
            DataGroupProviderAssigner dataGroupProviderAssigner = new DataGroupProviderAssigner(dataGroupRepository);
            GetProviderWithAuthLogUseCase getProviderWithAuthLogUseCase = new GetProviderWithAuthLogUseCase(logRepository, dataProviderRepository);
            // A new facade over the shared dataFetchManager; the updates branch builds its own the
            // same way.
            DataFetchFacade dataFetchFacade = new DataFetchFacade(dataFetchManager);
            SmartAuthStateLoader smartAuthStateLoader = new SmartAuthStateLoader(dataProviderRepository);
            AuthStateSaver authStateSaver = new AuthStateSaver(dataProviderRepository);
            AuthStateHolderFactory authStateHolderFactory = new AuthStateHolderFactory(dataProviderRepository);
            // The four dependencies fill the first four parameters and the fifth is the use case's
            // default HTTP service.
            ConnectDIDUseCase connectDIDUseCase = new ConnectDIDUseCase(
                    didRepository,
                    dataProviderRepository,
                    fhirFetchDataSourceRepository,
                    authorizationServiceFactory,
                    new vc.wallet.sdk.core.http.DefaultHttpService()
            );
            // Takes the same four dependencies, in the same order, as ConnectDIDUseCase, without
            // the HTTP service.
            FetchVCsUseCase fetchVCsUseCase = new FetchVCsUseCase(
                    didRepository,
                    dataProviderRepository,
                    fhirFetchDataSourceRepository,
                    authorizationServiceFactory
            );

            // The sync-timing check is built inline and is the only consumer of timeProvider.
            model = new ProviderDetailViewModel(
                    providerRecords,
                    providerDetailInfoUseCase,
                    providerAuthLogger,
                    providerAuthRevoker,
                    dataGroupProviderAssigner,
                    getProviderWithAuthLogUseCase,
                    dataFetchFacade,
                    smartAuthStateLoader,
                    authStateSaver,
                    authStateHolderFactory,
                    connectDIDUseCase,
                    fetchVCsUseCase,
                    new CheckWhenProviderCanBeSynced(logRepository,
                            dataProviderRepository,
                            timeProvider)
            );
        } else if (modelClass.isAssignableFrom(CloudConnectionDetailViewModel.class)) {
            // Gets the two repositories raw, with no use case around them.
            model = new CloudConnectionDetailViewModel(cloudStorageRepository, dataGroupRepository);
        } else if (modelClass.isAssignableFrom(CloseConnectionViewModel.class)) {
            // Both use cases also appear elsewhere: the close use case in the authorization
            // branch, the app-detail one in the AppDetailViewModel branch.
            model = new CloseConnectionViewModel(
                    new ConnectionCloseUseCase(interappRepository, dataGroupRepository),
                    new GetAppDetailInfoUseCase(logRepository, interappRepository, userRepository)
            );
        } else if (modelClass.isAssignableFrom(UpdatesViewModel.class)) {
            // Five repositories feed the updates list; the helpers below let the screen trigger
            // fetches, move launch context and load or insert verifiable credentials.
            GetUpdatesUseCase getUpdatesUseCase = new GetUpdatesUseCase(
                    userRepository,
                    logRepository,
                    dataProviderRepository,
                    fhirRecordsDataSourceRepository,
                    interappRepository
            );
            DataFetchFacade dataFetchFacade = new DataFetchFacade(dataFetchManager);
            LaunchContextGetter launchContextGetter = new LaunchContextGetter(launchContextRepository);
            LaunchContextSetter launchContextSetter = new LaunchContextSetter(launchContextRepository);
            DataProviderFetcher dataProviderFetcher = new DataProviderFetcher(dataProviderRepository);
            // VcFileLoader reads through didRepository, and InsertVCsUseCase writes through the
            // records store and the data-group repository.
            VcFileLoader vcFileLoader = new VcFileLoader(didRepository);
            InsertVCsUseCase insertVCsUseCase = new InsertVCsUseCase(fhirRecordsDataStoreRepository, dataGroupRepository);
            GetCurrentUserUseCase getCurrentUserUseCase = new GetCurrentUserUseCase(userRepository);

            model = new UpdatesViewModel(
                    getUpdatesUseCase,
                    dataFetchFacade,
                    launchContextGetter,
                    launchContextSetter,
                    dataProviderFetcher,
                    vcFileLoader,
                    insertVCsUseCase,
                    getCurrentUserUseCase
            );
        } else if (modelClass.isAssignableFrom(BrowseDataTypesViewModel.class)) {
            // One summary store built from user, provider and records repositories.
            DataTypesSummaryStore dataTypesSummaryStore = new DataTypesSummaryStore(
                    userRepository, dataProviderRepository, fhirRecordsDataSourceRepository
            );

            model = new BrowseDataTypesViewModel(
                    dataTypesSummaryStore
            );
        } else if (modelClass.isAssignableFrom(BrowseResourcesByDataTypeViewModel.class)) {
            // Takes the same five dependencies in the same order as GetResourceDetailUseCase in
            // the next branch.
            BrowseResourceSummaries browseResourceSummaries = new BrowseResourceSummaries(
                    userRepository,
                    dataProviderRepository,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    screenLockRepository
            );

            model = new BrowseResourcesByDataTypeViewModel(
                    browseResourceSummaries
            );
        } else if (modelClass.isAssignableFrom(ResourceDetailViewModel.class)) {
            ResourceDetailViewModel modelCasted;
            // Shares all five inputs with the browse summaries, ResourceSummarizer included.
            GetResourceDetailUseCase getResourceDetailUseCase = new GetResourceDetailUseCase(
                    userRepository,
                    dataProviderRepository,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    screenLockRepository
            );

            modelCasted = new ResourceDetailViewModel(
                    getResourceDetailUseCase
            );

            model = modelCasted;
        } else if (modelClass.isAssignableFrom(UpdateScreenLockViewModel.class)) {
            // Verifier and changer both wrap screenLockRepository; the validator needs nothing.
            PasscodeVerifier passcodeVerifier = new PasscodeVerifier(screenLockRepository);
            PasscodeChanger passcodeChanger = new PasscodeChanger(screenLockRepository);
            PasscodeValidator passcodeValidator = new PasscodeValidator();

            model = new UpdateScreenLockViewModel(
                    passcodeVerifier,
                    passcodeChanger,
                    passcodeValidator
            );
        } else if (modelClass.isAssignableFrom(SingleUpdatesBatchViewModel.class)) {
            // Seven dependencies, among them the interapp repository, the summarizer and the
            // screen lock repository.
            GetSingleUpdatesBatchUseCase getSingleUpdatesBatchUseCase = new GetSingleUpdatesBatchUseCase(
                    userRepository,
                    fhirRecordsDataSourceRepository,
                    logRepository,
                    dataProviderRepository,
                    interappRepository, uiResourceManager, screenLockRepository
            );

            model = new SingleUpdatesBatchViewModel(
                    getSingleUpdatesBatchUseCase
            );
        } else if (modelClass.isAssignableFrom(ConfirmScreenLockViewModel.class)) {
            // Only the verifier is needed here, over the same repository as the update branch.
            PasscodeVerifier passcodeVerifier = new PasscodeVerifier(screenLockRepository);

            model = new ConfirmScreenLockViewModel(
                    passcodeVerifier
            );
        } else if (modelClass.isAssignableFrom(BiometricLockViewModel.class)) {
            // Same wiring as BiometricAuthViewModel: one configurator over screenLockRepository.
            BiometricAuthConfigurator biometricAuthConfigurator = new BiometricAuthConfigurator(screenLockRepository);

            model = new BiometricLockViewModel(
                    biometricAuthConfigurator
            );
        } else if (modelClass.isAssignableFrom(ProviderAuthInvitationCodeViewModel.class)) {
            // Lists providers through dataProviderRepository only.
            DataProviderListFetcher dataProviderListFetcher = new DataProviderListFetcher(dataProviderRepository);

            model = new ProviderAuthInvitationCodeViewModel(
                    dataProviderListFetcher
            );
        } else if (modelClass.isAssignableFrom(SiteViewModel.class)) {
            // Receives the provider and user repositories raw.
            model = new SiteViewModel(
                    dataProviderRepository,
                    userRepository
            );
        } else if (modelClass.isAssignableFrom(BrowseUnreadableResourcesViewModel.class)) {
            // Four dependencies: user, records source, provider repository and the summarizer.
            UnreadableResourcesUseCase unreadableResourcesUseCase = new UnreadableResourcesUseCase(
                    userRepository,
                    fhirRecordsDataSourceRepository,
                    dataProviderRepository,
                    uiResourceManager
            );

            model = new BrowseUnreadableResourcesViewModel(unreadableResourcesUseCase);
        } else if (modelClass.isAssignableFrom(AppDetailViewModel.class)) {
            // The same three-repository use case as in the close-connection branch, built fresh.
            GetAppDetailInfoUseCase getAppDetailInfoUseCase = new GetAppDetailInfoUseCase(
                    logRepository, interappRepository, userRepository
            );

            model = new AppDetailViewModel(getAppDetailInfoUseCase);

        } else if (modelClass.isAssignableFrom(ClaimsBrowserViewModel.class)) {
            // Claims browsing needs only records, user and the summarizer.
            GetClaimsForBrowsingUseCase getClaimsForBrowsingUseCase = new GetClaimsForBrowsingUseCase(
                    fhirRecordsDataSourceRepository, userRepository, uiResourceManager);

            model = new ClaimsBrowserViewModel(getClaimsForBrowsingUseCase);
        } else if (modelClass.isAssignableFrom(BrowseVerifiableCredentialsViewModel.class)) {
            // Wraps four dependencies; fhirContextFactory is the one not shared with the other
            // browse use cases.
            model = new BrowseVerifiableCredentialsViewModel(
                    new GetVerifiableCredentialsForBrowsingUseCase(
                            userRepository,
                            fhirRecordsDataSourceRepository,
                            dataProviderRepository,
                            fhirContextFactory
                    )
            );

        } else if (modelClass.isAssignableFrom(ImportTestDataViewModel.class)) {
            // Passes the provider repository straight through.
            model = new ImportTestDataViewModel(dataProviderRepository);
        } else if (modelClass.isAssignableFrom(CoverageViewModel.class)) {
            // The coverage, explanation-of-benefit and payment-detail view models take the same
            // three arguments in the same order.
            model = new CoverageViewModel(userRepository, fhirRecordsDataSourceRepository, uiResourceManager);
        } else if (modelClass.isAssignableFrom(ExplanationOfBenefitViewModel.class)) {
            // Same three arguments as the coverage branch.
            model = new ExplanationOfBenefitViewModel(userRepository, fhirRecordsDataSourceRepository, uiResourceManager);
        } else if (modelClass.isAssignableFrom(PaymentDetailViewModel.class)) {
            // Same three arguments again.
            model = new PaymentDetailViewModel(userRepository, fhirRecordsDataSourceRepository, uiResourceManager);
        } else if (modelClass.isAssignableFrom(AddHealthCardViewModel.class)) {
            // The verifier is built with the IO dispatcher and a new DefaultHTTPService. The
            // arguments after those are passed as they stand; the scanner branch builds its
            // verifier identically.
            model = new AddHealthCardViewModel(
                    new SMARTHealthCardVerifier(Dispatchers.getIO(), new DefaultHTTPService(), null, false),
                    new InsertVCsUseCase(fhirRecordsDataStoreRepository, dataGroupRepository),
                    new GetCurrentUserUseCase(userRepository)
            );
        } else if (modelClass.isAssignableFrom(ScannerViewModel.class)) {
            // The scanner reads SMART Health Cards and SMART Health Links; below Android O, whose
            // java.util.Base64 the link handler needs, links are reported as unsupported.
            model = new ScannerViewModel(
                    new BarcodeScannerStateMachineFactory(java.util.Arrays.asList(
                            new SMARTHealthCardHandler(), android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                                    ? new org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.SMARTHealthLinkHandler(
                                            new DefaultHTTPService(), new org.bralaren.android.phr.service.http.DefaultUserAgentService(appContext))
                                    : new UnsupportedSMARTHealthLinkHandler())),
                    new SMARTHealthCardVerifier(Dispatchers.getIO(), new DefaultHTTPService(), null, false)
            );
        } else if (modelClass.isAssignableFrom(HealthCardRecordDetailViewModel.class)) {
            // Takes the issuer DAO raw, as HealthCardViewModel and WalletViewModel also do.
            model = new HealthCardRecordDetailViewModel(userRepository, fhirRecordsDataSourceRepository, issuerDao);
        } else if (modelClass.isAssignableFrom(TimelineViewModel.class)) {
            // Builds a new timeline repository on each call: the shared DAO wrapped in a local
            // data source on the IO dispatcher, then in DefaultTimelineLogRepository.
            model = new TimelineViewModel(
                    userRepository,
                    dataProviderRepository,
                    fhirRecordsDataSourceRepository,
                    new DefaultTimelineLogRepository(new TimelineLogLocalDataSource(timelineLogDao, Dispatchers.getIO()))
            );
        } else if (modelClass.isAssignableFrom(WidgetViewModel.class)) {
            // Needs only the user and records repositories.
            model = new WidgetViewModel(userRepository, fhirRecordsDataSourceRepository);
        } else if (modelClass.isAssignableFrom(VerifierViewModel.class)) {
            // Built without arguments, as is HealthLinkViewModel.
            model = new VerifierViewModel();
        } else if (modelClass.isAssignableFrom(HealthLinkViewModel.class)) {
            // No dependencies.
            model = new HealthLinkViewModel();
        } else if (modelClass.isAssignableFrom(IngestIpsViewModel.class)) {
            // Five inputs: provider repository, records store, data-group repository, FHIR context
            // factory and a new user lookup.
            model = new IngestIpsViewModel(dataProviderRepository, fhirRecordsDataStoreRepository, dataGroupRepository,
                    fhirContextFactory, new GetCurrentUserUseCase(userRepository));
        } else if (modelClass.isAssignableFrom(PhrViewModel.class)) {
            // The exemption use case lets the screen lock stand aside while another app (picker,
            // share sheet) is in front.
            model = new PhrViewModel(
                    preferenceRepository,
                    remoteClockSyncService,
                    new ResetDataUseCase(resetDataService),
                    appContext,
                    userRepository,
                    new ScreenLockExemptionUseCase(screenLockRepository),
                    connectivityManagerService
            );
        } else if (modelClass.isAssignableFrom(SharedViewModel.class)) {
            // No dependencies.
            model = new SharedViewModel();
        } else if (modelClass.isAssignableFrom(HealthCardViewModel.class)) {
            // Receives five repositories and DAOs raw; vaccineRepository is used nowhere else.
            model = new HealthCardViewModel(
                    userRepository, healthCardsDataSourceRepository, issuerDao, externalWalletRepository, vaccineRepository);
        } else if (modelClass.isAssignableFrom(SHLInterappCardViewModel.class)) {
            // Combines a new SHLUIUseCase, the SHL DAO, an IPS delete use case and the external
            // wallet repository.
            model = new SHLInterappCardViewModel(
                    userRepository,
                    new SHLUIUseCase(healthCardsDataSourceRepository),
                    shlDao,
                    new IPSStoreDeleteUseCase(ipsStoreRemoteRepository),
                    externalWalletRepository
            );
        } else if (modelClass.isAssignableFrom(IpsViewModel.class)) {
            // Nested wiring: GenerateIPSUseCase reads FHIR context, records and providers;
            // IPSStoreUseCase wraps the remote store. RequestIPSFromAPIUseCase combines both with
            // the health-card repository.
            model = new IpsViewModel(userRepository, new RequestIPSFromAPIUseCase(
                    new GenerateIPSUseCase(fhirContextFactory, fhirRecordsDataSourceRepository, dataProviderRepository),
                    new IPSStoreUseCase(ipsStoreRemoteRepository), healthCardsDataSourceRepository));
        } else if (modelClass.isAssignableFrom(WalletViewModel.class)) {
            // Builds its own SHLUIUseCase; the SHL interapp and expired-wallet branches each build
            // another over the same repository.
            model = new WalletViewModel(
                    userRepository, healthCardsDataSourceRepository, new SHLUIUseCase(healthCardsDataSourceRepository), issuerDao);
        } else if (modelClass.isAssignableFrom(ExpiredWalletViewModel.class)) {
            // Only the user repository and a new SHLUIUseCase.
            model = new ExpiredWalletViewModel(userRepository, new SHLUIUseCase(healthCardsDataSourceRepository));
        } else if (modelClass.isAssignableFrom(PrivacyPolicyConsentViewModel.class)) {
            // The same DAO instance as the one MainActivityViewModel receives.
            model = new PrivacyPolicyConsentViewModel(userRepository, privacyPolicyConsentDao);
        } else if (modelClass.isAssignableFrom(CloudSharingConsentViewModel.class)) {
            // Two arguments come from process-wide singletons, not from the constructor fields:
            // the data source repository from ServiceLocatorImpl and the WorkManager for
            // appContext. Swapping the factory's dependencies therefore does not reach them.
            model = new CloudSharingConsentViewModel(
                    dataProviderRepository, userRepository, new UpsertReadDataGroupUseCase(dataGroupRepository, dataGroupManager),
                    ServiceLocatorImpl.Companion.getInstance().getMHealthDataSourceRepository(appContext), cloudStorageRepository,
                    WorkManager.getInstance(appContext));
        } else if (modelClass.isAssignableFrom(ConsentViewModel.class)) {
            // New connectivity facade and passcode checker, over the same fields onboarding uses.
            model = new ConsentViewModel(
                    userRepository, new ConnectivityFacade(connectivityManagerService), new PasscodeSetChecker(screenLockRepository));
        } else {
            // Reached when no branch matched. For a request of com.example.Foo the message reads
            // "Unknown ViewModel class: com.example.Foo".
            throw new IllegalArgumentException(
                    "Unknown ViewModel class: " + modelClass.getName()
            );
        }

        // The cast is unchecked because of erasure. It holds at run time because the branch that
        // ran tested that its class is assignable to modelClass.
        return (T) model;
    }
}
