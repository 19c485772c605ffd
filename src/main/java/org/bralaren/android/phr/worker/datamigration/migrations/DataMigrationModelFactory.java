/*
 * Builds data migration models on request, wiring each from repositories given once at
 * construction. Only ConvertUnreadableDataMigrationModel can be produced. create accepts a
 * requested class when that model is assignable to it and otherwise throws. Each accepted call
 * builds a new model with its own new use cases around the shared repositories.
 */
package org.bralaren.android.phr.worker.datamigration.migrations;

import kotlinx.coroutines.Dispatchers;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.user.UserRepository;
import org.bralaren.android.phr.domain.migration.GetDataMigrationLogs;
import org.bralaren.android.phr.domain.migration.InsertDataMigrationLog;
import org.bralaren.android.phr.domain.user.ObserveAllUsersUseCase;
import org.bralaren.android.phr.selectprovider.GetProviderAuthLogsUseCase;
import org.bralaren.android.phr.sync.DataGroupSinceCounter;
import org.bralaren.android.phr.sync.SyncUnreadableFHIRRecordsUseCase;

public final class DataMigrationModelFactory {

    /**
     * The six repositories are kept as given and shared by every model this factory builds; the
     * log repository alone feeds four of the use cases.
     */
    private final UserRepository userRepository;
    private final FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository;
    private final FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository;
    private final SMARTDataProviderRepository dataProviderRepository;
    private final LogRepository logRepository;
    private final DataGroupRepository dataGroupRepository;

    public DataMigrationModelFactory(
        UserRepository userRepository,
        FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository,
        FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository,
        SMARTDataProviderRepository dataProviderRepository,
        LogRepository logRepository,
        DataGroupRepository dataGroupRepository
    ) {
        this.userRepository = userRepository;
        this.fhirRecordsDataStoreRepository = fhirRecordsDataStoreRepository;
        this.fhirRecordsDataSourceRepository = fhirRecordsDataSourceRepository;
        this.dataProviderRepository = dataProviderRepository;
        this.logRepository = logRepository;
        this.dataGroupRepository = dataGroupRepository;
    }

    public <T extends DataMigrationModel> T create(Class<T> modelClass) {
        // The check passes for ConvertUnreadableDataMigrationModel itself and for any class or
        // interface it extends or implements, so asking for such a supertype still returns the
        // convert model; any other requested class throws IllegalArgumentException.
        if (!modelClass.isAssignableFrom(ConvertUnreadableDataMigrationModel.class)) {
            throw new IllegalArgumentException(
                "Unknown DataMigrationModel class: " + modelClass.getName());
        }
        // After the check above, the cast cannot fail at run time because the new instance is
        // assignable to the requested class; three of the use cases receive the IO dispatcher.
        return (T) new ConvertUnreadableDataMigrationModel(
            new ObserveAllUsersUseCase(userRepository),
            new SyncUnreadableFHIRRecordsUseCase(
                fhirRecordsDataSourceRepository,
                fhirRecordsDataStoreRepository,
                dataProviderRepository,
                logRepository,
                Dispatchers.getIO()
            ),
            new GetProviderAuthLogsUseCase(logRepository),
            new DataGroupSinceCounter(dataGroupRepository),
            new GetDataMigrationLogs(logRepository, Dispatchers.getIO()),
            new InsertDataMigrationLog(logRepository, Dispatchers.getIO())
        );
    }
}
