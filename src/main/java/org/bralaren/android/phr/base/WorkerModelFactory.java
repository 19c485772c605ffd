/*
 * Builds worker models on request from a class token, wiring the repositories and services held by
 * the factory into new use-case and helper objects for each model. The sixteen collaborators are
 * passed in once through the constructor and shared by every model the factory creates, while the
 * small use-case objects around them are made anew on each call to create. create walks a fixed
 * chain of class checks and returns the first model whose class fits the requested type, so the
 * order of that chain decides the result for broad requests. A class that fits no branch ends in
 * an IllegalArgumentException.
 */
package org.bralaren.android.phr.base;

import androidx.annotation.NonNull;

import kotlinx.coroutines.Dispatchers;

import org.bralaren.android.common.time.clocksync.RemoteClockSyncService;
import org.bralaren.android.common.time.provider.TimeProvider;
import org.bralaren.android.common.util.DefaultCryptoProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.did.DIDRepository;
import org.bralaren.android.phr.data.fhir.DataGroupManager;
import org.bralaren.android.phr.data.fhir.FHIRContextFactory;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository;
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository;
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.user.UserRepository;
import org.bralaren.android.phr.model.DataMigrationTaskFactory;
import org.bralaren.android.phr.domain.clocksync.ClockSyncTimeFetcher;
import org.bralaren.android.phr.domain.healthcards.FetchVCsUseCase;
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase;
import org.bralaren.android.phr.datasync.CacheEntryFetcher;
import org.bralaren.android.phr.datasync.ClearDataSyncStatuses;
import org.bralaren.android.phr.datasync.DataSyncCompleter;
import org.bralaren.android.phr.datasync.GetDataSyncFetchStatuses;
import org.bralaren.android.phr.datasync.GetDataSyncStatus;
import org.bralaren.android.phr.datasync.GetLatestUserProviderSyncStatus;
import org.bralaren.android.phr.datasync.GetUserProviderSyncStatus;
import org.bralaren.android.phr.datasync.InsertCachedResourcesUseCase;
import org.bralaren.android.phr.datasync.ResourceCacher;
import org.bralaren.android.phr.datasync.SaveDataSyncFetchStatuses;
import org.bralaren.android.phr.datasync.SaveDataSyncStatus;
import org.bralaren.android.phr.datasync.UpdateDataSyncFetchStatus;
import org.bralaren.android.phr.datasync.UpdateDataSyncStatus;
import org.bralaren.android.phr.interapp.ClientApplicationInterfaceFetcher;
import org.bralaren.android.phr.interapp.ClientApplicationMetadataFetcher;
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase;
import org.bralaren.android.phr.interapp.ConnectionFetcher;
import org.bralaren.android.phr.interapp.ConnectionIdFetcher;
import org.bralaren.android.phr.interapp.NotifyConnectedAppsOfNewDataUseCase;
import org.bralaren.android.phr.interapp.SaveClientAppInterfaceElementsUseCase;
import org.bralaren.android.phr.interapp.SyncClientApplicationsUseCase;
import org.bralaren.android.phr.notifications.NotificationStopper;
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory;
import org.bralaren.android.phr.selectprovider.CheckWhenProviderCanBeSynced;
import org.bralaren.android.phr.selectprovider.AuthStateSaver;
import org.bralaren.android.phr.selectprovider.DataProviderFetcher;
import org.bralaren.android.phr.selectprovider.GetAuthenticatedProvidersAndUsersUseCase;
import org.bralaren.android.phr.selectprovider.GetProviderAuthLogsUseCase;
import org.bralaren.android.phr.selectprovider.ProviderAuthLogger;
import org.bralaren.android.phr.selectprovider.ProviderAuthRevoker;
import org.bralaren.android.phr.selectprovider.RecordTypesFetcher;
import org.bralaren.android.phr.selectprovider.SmartAuthStateLoader;
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase;
import org.bralaren.android.phr.service.ContextLifecycleHandler;
import org.bralaren.android.phr.sync.DataGroupReader;
import org.bralaren.android.phr.sync.DataSyncRecordIdsQuery;
import org.bralaren.android.phr.sync.ExportRecordsCleaner;
import org.bralaren.android.phr.sync.FhirFetchRequester;
import org.bralaren.android.phr.sync.ReadDataGroupSyncLogDeleter;
import org.bralaren.android.phr.sync.ReadDataGroupSyncLogQuery;
import org.bralaren.android.phr.sync.ReadDataGroupUpdateEventQuery;
import org.bralaren.android.phr.sync.SyncReadDataGroupUseCase;
import org.bralaren.android.phr.util.AuthorizationServiceFactory;
import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncRunner;
import org.bralaren.android.phr.worker.connectedappaudit.ConnectedAppAuditTask;
import org.bralaren.android.phr.worker.datafetch.CompletionWorkerModel;
import org.bralaren.android.phr.worker.datafetch.FetchVCWorkerModel;
import org.bralaren.android.phr.worker.datafetch.FetchWorkerModel;
import org.bralaren.android.phr.worker.datafetch.InsertionWorkerModel;
import org.bralaren.android.phr.worker.datafetch.PeriodicDataFetchWorkerModel;
import org.bralaren.android.phr.worker.datamigration.DataMigrationBuilder;
import org.bralaren.android.phr.worker.exportrecords.ExportedRecordsClearer;
import org.bralaren.android.phr.worker.providersync.ProviderSyncRunner;
import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncWorkerModel;
import org.bralaren.android.phr.worker.timesync.ClockSyncService;

/**
 * Every field is final and assigned once in the constructor, so one instance can serve any number
 * of create calls.
 */
public final class WorkerModelFactory{

    /**
     * Shared by the periodic fetch, provider sync, migration, fetch, insertion and VC models, so
     * any state it keeps is seen by all of them.
     */
    @NonNull
    private final SMARTDataProviderRepository smartDataProviderRepository;

    @NonNull
    private final FHIRFetchDataSourceRepository fhirFetchDataSourceRepository;

    @NonNull
    private final FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository;

    @NonNull
    private final FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository;

    /**
     * Backs the status, sync log and auth log helpers of several models; the fetch, insertion and
     * completion models all reach this same instance, so status written through one model's
     * helpers lands in the repository the others read from.
     */
    @NonNull
    private final LogRepository logRepository;

    /**
     * Passed as is, not wrapped, to both FetchWorkerModel and FetchVCsUseCase, so both use the
     * same factory instance.
     */
    @NonNull
    private final AuthorizationServiceFactory authorizationServiceFactory;

    @NonNull
    private final ExportRecordsRepository exportRecordsRepository;

    @NonNull
    private final InterappRepository interappRepository;

    @NonNull
    private final DataGroupRepository dataGroupRepository;

    /**
     * Used by ResourceCacher in the fetch model and by InsertCachedResourcesUseCase in the
     * insertion model.
     */
    @NonNull
    private final FHIRContextFactory fhirContextFactory;

    /**
     * Used only by the ClockSyncTimeFetcher inside the clock sync model.
     */
    @NonNull
    private final RemoteClockSyncService remoteClockSyncService;

    /**
     * Used only by SyncReadDataGroupUseCase in the read data group sync model.
     */
    @NonNull
    private final DataGroupManager dataGroupManager;

    @NonNull
    private final UserRepository userRepository;

    /**
     * Typed as ContextLifecycleHandler; its only use is the NotificationStopper handed to
     * CompletionWorkerModel.
     */
    @NonNull
    private final ContextLifecycleHandler notificationService;

    /**
     * Used only by FetchVCsUseCase.
     */
    @NonNull
    private final DIDRepository didRepository;

    /**
     * Used only by CheckWhenProviderCanBeSynced in the periodic fetch model.
     */
    @NonNull
    private final TimeProvider timeProvider;

    public WorkerModelFactory(
            @NonNull SMARTDataProviderRepository smartDataProviderRepository,
            @NonNull FHIRFetchDataSourceRepository fhirFetchDataSourceRepository,
            @NonNull FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository,
            @NonNull FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository,
            @NonNull LogRepository logRepository,
            @NonNull AuthorizationServiceFactory authorizationServiceFactory,
            @NonNull ExportRecordsRepository exportRecordsRepository,
            @NonNull InterappRepository interappRepository,
            @NonNull DataGroupRepository dataGroupRepository,
            @NonNull FHIRContextFactory fhirContextFactory,
            @NonNull RemoteClockSyncService remoteClockSyncService,
            @NonNull DataGroupManager dataGroupManager,
            @NonNull UserRepository userRepository,
            @NonNull ContextLifecycleHandler notificationService,
            @NonNull DIDRepository didRepository,
            @NonNull TimeProvider timeProvider
    ){
        this.smartDataProviderRepository = smartDataProviderRepository;
        this.fhirFetchDataSourceRepository = fhirFetchDataSourceRepository;
        this.fhirRecordsDataStoreRepository = fhirRecordsDataStoreRepository;
        this.fhirRecordsDataSourceRepository = fhirRecordsDataSourceRepository;
        this.logRepository = logRepository;
        this.authorizationServiceFactory = authorizationServiceFactory;
        this.exportRecordsRepository = exportRecordsRepository;
        this.interappRepository = interappRepository;
        this.dataGroupRepository = dataGroupRepository;
        this.fhirContextFactory = fhirContextFactory;
        this.remoteClockSyncService = remoteClockSyncService;
        this.dataGroupManager = dataGroupManager;
        this.userRepository = userRepository;
        this.notificationService = notificationService;
        this.didRepository = didRepository;
        this.timeProvider = timeProvider;
    }

    /**
     * modelClass.isAssignableFrom(X.class) is true when X is modelClass itself or a subtype of it,
     * so asking for an exact listed class returns that model, while asking for a supertype returns
     * whichever branch fits first. Nothing is cached: each call builds a new model and new
     * helpers.
     */
    @NonNull
    public <T extends WorkerModel> T create(Class<T> modelClass){

        WorkerModel workerModel;

        // Checked first, so it also answers broad requests: create(WorkerModel.class) matches here
        // and yields a PeriodicDataFetchWorkerModel. Reordering the branches changes which model
        // such a request returns.
        if(modelClass.isAssignableFrom(PeriodicDataFetchWorkerModel.class)) {
            // The SmartAuthStateLoader and ProviderAuthLogger made here are separate objects from
            // the ones the fetch model gets, though both pairs work through the same repositories.
            workerModel = new PeriodicDataFetchWorkerModel(
                    new GetAuthenticatedProvidersAndUsersUseCase(logRepository,smartDataProviderRepository),
                    new CheckWhenProviderCanBeSynced(logRepository,smartDataProviderRepository,timeProvider),
                    new SmartAuthStateLoader(smartDataProviderRepository),
                    new ProviderAuthLogger(logRepository),
                    new ProviderAuthRevoker(smartDataProviderRepository),
                    new ClearDataSyncStatuses(logRepository)
            );
        }
        else if(modelClass.isAssignableFrom(ProviderSyncRunner.class)){
            // Provider sync, exported record clearing and client application sync each wrap a
            // single use case over one or two repositories.
            workerModel = new ProviderSyncRunner(
                    new SyncDataProvidersUseCase(smartDataProviderRepository,logRepository)
            );
        }
        else if(modelClass.isAssignableFrom(ExportedRecordsClearer.class)){
            workerModel = new ExportedRecordsClearer(
                    new ExportRecordsCleaner(exportRecordsRepository)
            );
        }
        else if(modelClass.isAssignableFrom(ClientApplicationSyncRunner.class)){
            workerModel = new ClientApplicationSyncRunner(
                    new SyncClientApplicationsUseCase(interappRepository,logRepository)
            );
        }
        else if(modelClass.isAssignableFrom(ConnectedAppAuditTask.class)){
            // All six audit helpers work through interappRepository; only ConnectionCloseUseCase
            // also gets dataGroupRepository.
            workerModel = new ConnectedAppAuditTask(
                    new ConnectionFetcher(interappRepository),
                    new ConnectionCloseUseCase(interappRepository,dataGroupRepository),
                    new SaveClientAppInterfaceElementsUseCase(interappRepository),
                    new ConnectionIdFetcher(interappRepository),
                    new ClientApplicationMetadataFetcher(interappRepository),
                    new ClientApplicationInterfaceFetcher(interappRepository)
            );
        }
        else if(modelClass.isAssignableFrom(DataMigrationBuilder.class)){
            // The migration task factory gets six repositories plus both the IO and the Default
            // dispatcher, read from Dispatchers at this call.
            workerModel = new DataMigrationBuilder(
                    new DataMigrationTaskFactory(
                            logRepository,
                            dataGroupRepository,
                            fhirRecordsDataStoreRepository,
                            smartDataProviderRepository,
                            fhirRecordsDataSourceRepository,
                            userRepository,
                            Dispatchers.getIO(),
                            Dispatchers.getDefault()
                    )
            );
        }
        else if(modelClass.isAssignableFrom(FetchWorkerModel.class)){
            // The fetch model takes eighteen arguments in constructor order; ResourceCacher runs
            // on the Default dispatcher read here, and four sync status helpers plus three fetch
            // status helpers all write through the one logRepository.
            workerModel = new FetchWorkerModel(
                    new FhirFetchRequester(fhirFetchDataSourceRepository),
                    new ResourceCacher(fhirRecordsDataStoreRepository,logRepository,fhirContextFactory,Dispatchers.getDefault()),
                    new DataProviderFetcher(smartDataProviderRepository),
                    new GetProviderAuthLogsUseCase(logRepository),
                    new SmartAuthStateLoader(smartDataProviderRepository),
                    new AuthStateSaver(smartDataProviderRepository),
                    authorizationServiceFactory,
                    new SaveDataSyncStatus(logRepository),
                    new GetUserProviderSyncStatus(logRepository),
                    new GetLatestUserProviderSyncStatus(logRepository),
                    new UpdateDataSyncStatus(logRepository),
                    new SaveDataSyncFetchStatuses(logRepository),
                    new UpdateDataSyncFetchStatus(logRepository),
                    new GetDataSyncFetchStatuses(logRepository),
                    new ProviderAuthLogger(logRepository),
                    new DataSyncCompleter(logRepository,fhirRecordsDataStoreRepository),
                    new RecordTypesFetcher(smartDataProviderRepository),
                    new AuthStateHolderFactory(smartDataProviderRepository)
            );
        }
        else if(modelClass.isAssignableFrom(InsertionWorkerModel.class)){
            // Gets its own CacheEntryFetcher on the Default dispatcher and, like the fetch and
            // completion models, a DataSyncCompleter; the trailing constant is the same for every
            // insertion model this factory builds.
            workerModel = new InsertionWorkerModel(
                    new GetDataSyncStatus(logRepository),
                    new CacheEntryFetcher(logRepository,Dispatchers.getDefault()),
                    new InsertCachedResourcesUseCase(fhirRecordsDataStoreRepository,fhirContextFactory,dataGroupRepository,logRepository),
                    new DataProviderFetcher(smartDataProviderRepository),
                    new UpdateDataSyncStatus(logRepository),
                    new DataSyncCompleter(logRepository,fhirRecordsDataStoreRepository),
                    250
            );
        }
        else if(modelClass.isAssignableFrom(CompletionWorkerModel.class)){
            // Combines status lookup and completion with stopping the notification through
            // notificationService and notifying connected apps; a new DefaultCryptoProvider is
            // made for each model built.
            workerModel = new CompletionWorkerModel(
                    new GetDataSyncStatus(logRepository),
                    new DataSyncCompleter(logRepository,fhirRecordsDataStoreRepository),
                    new NotificationStopper(notificationService),
                    new NotifyConnectedAppsOfNewDataUseCase(
                            dataGroupRepository,
                            interappRepository,
                            new DefaultCryptoProvider()
                    ),
                    new ReadDataGroupUpdateEventQuery(dataGroupRepository),
                    new DataSyncRecordIdsQuery(fhirRecordsDataSourceRepository)
            );
        }
        else if(modelClass.isAssignableFrom(ClockSyncService.class)){
            // Wraps remoteClockSyncService in a ClockSyncTimeFetcher, its only dependency.
            workerModel = new ClockSyncService(
                    new ClockSyncTimeFetcher(remoteClockSyncService)
            );
        }
        else if(modelClass.isAssignableFrom(ReadDataGroupSyncWorkerModel.class)){
            // The last argument comes from Dispatchers.getIO(), which is evaluated on each call rather than
            // injected through the constructor.
            workerModel = new ReadDataGroupSyncWorkerModel(
                    new SyncReadDataGroupUseCase(dataGroupManager,dataGroupRepository),
                    new ReadDataGroupSyncLogDeleter(logRepository),
                    new ReadDataGroupSyncLogQuery(logRepository),
                    new DataGroupReader(dataGroupRepository),
                    Dispatchers.getIO()
            );
        }
        else if(modelClass.isAssignableFrom(FetchVCWorkerModel.class)){
            // FetchVCsUseCase receives the DID, provider and fetch repositories together with the
            // shared authorizationServiceFactory.
            workerModel = new FetchVCWorkerModel(
                    new DataProviderFetcher(smartDataProviderRepository),
                    new FetchVCsUseCase(
                            didRepository,
                            smartDataProviderRepository,
                            fhirFetchDataSourceRepository,
                            authorizationServiceFactory
                    ),
                    new InsertVCsUseCase(fhirRecordsDataStoreRepository,dataGroupRepository)
            );
        }
        else{
            // Reached for WorkerModel subclasses not listed above and for any class that none of
            // the listed models is assignable to; the message carries the fully qualified class
            // name.
            throw new IllegalArgumentException("Unknown WorkerModel class: " + modelClass.getName());
        }

        // The cast is unchecked because of erasure, but the branch taken guarantees the built
        // object is an instance of modelClass, since its class passed isAssignableFrom.
        return (T) workerModel;
    }
}
