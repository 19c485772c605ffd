/*
 * Builds the list of DataMigration steps for a DataMigrationWorker from repositories and two
 * coroutine dispatchers injected once at construction. createTasks is the only public method: it
 * returns either a single cleanup migration or a three-step list, and every migration in it
 * receives the same worker instance. Each private builder creates a new migration on every call,
 * and each call produces a new list, so no list is shared between calls. The second constructor
 * fills in the dispatchers when the caller leaves them out.
 */
package org.bralaren.android.phr.model;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository;
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.user.UserRepository;
import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker;
import org.bralaren.android.phr.worker.datamigration.migrations.DataMigration;
import org.bralaren.android.phr.worker.datamigration.migrations.EnteredInErrorCleanupMigration;
import org.bralaren.android.phr.worker.datamigration.migrations.GenerateNewHashedCodesMigration;
import org.bralaren.android.phr.worker.datamigration.migrations.ConvertUnreadableDataMigration;
import org.bralaren.android.phr.worker.datamigration.migrations.UnreadableRecordReasonCleanupMigration;

public final class DataMigrationTaskFactory {
    private final LogRepository logRepository;
    private final DataGroupRepository dataGroupRepository;
    private final FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository;
    private final SMARTDataProviderRepository dataProviderRepository;
    private final FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository;
    private final UserRepository userRepository;
    /**
     * Passed to the entered-in-error cleanup, the hashed-code migration and the unreadable-data
     * conversion; the primary task ignores it.
     */
    private final CoroutineDispatcher ioDispatcher;
    /**
     * Given only to GenerateNewHashedCodesMigration, alongside the IO dispatcher.
     */
    private final CoroutineDispatcher computeDispatcher;

    private final List<DataMigration> wrapPrimaryTask(DataMigrationWorker worker)  {
        return CollectionsKt.listOf(this.createPrimaryTask(worker));
    }

    private final DataMigration createLegacyTask(DataMigrationWorker worker) {
        // Needs only the worker and the IO dispatcher, with no repositories.
        return new ConvertUnreadableDataMigration(worker, this.ioDispatcher);
    }

    private final DataMigration createRepositoryTask(DataMigrationWorker worker) {
        return new EnteredInErrorCleanupMigration(worker, this.userRepository, this.dataProviderRepository, this.logRepository, this.dataGroupRepository, this.fhirRecordsDataStoreRepository, this.fhirRecordsDataSourceRepository, this.ioDispatcher);
    }

    private final List<DataMigration> createFullTaskList(DataMigrationWorker worker) {
        // Fixes the order of the full list: entered-in-error cleanup, then hashed-code
        // regeneration, then unreadable-data conversion. The primary cleanup migration is not part
        // of this list.
        return CollectionsKt.listOf(new DataMigration[]{this.createRepositoryTask(worker), this.createSourceTask(worker), this.createLegacyTask(worker)});
    }

    private final DataMigration createSourceTask(DataMigrationWorker worker) {
        return new GenerateNewHashedCodesMigration(worker, this.userRepository, this.logRepository, this.fhirRecordsDataSourceRepository, this.dataGroupRepository, this.ioDispatcher, this.computeDispatcher);
    }

    private final DataMigration createPrimaryTask(DataMigrationWorker worker) {
        // The migration's own default dispatcher (Dispatchers.IO), not this factory's.
        return new UnreadableRecordReasonCleanupMigration(worker, this.logRepository, this.dataGroupRepository, this.fhirRecordsDataStoreRepository, Dispatchers.getIO());
    }

    public final List<DataMigration> createTasks(boolean fullTaskList, DataMigrationWorker worker) {
        Intrinsics.checkNotNullParameter(worker, "worker");
        // true returns the three migrations of the full list, and false returns a list holding
        // only UnreadableRecordReasonCleanupMigration; so createTasks(false, w) has one element
        // and createTasks(true, w) has three.
        return fullTaskList ? this.createFullTaskList(worker) : this.wrapPrimaryTask(worker);
    }

    /**
     * Stores each dependency as given after rejecting nulls; no migration is built until
     * createTasks runs.
     */
    public DataMigrationTaskFactory(LogRepository logRepository, DataGroupRepository dataGroupRepository, FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository, SMARTDataProviderRepository dataProviderRepository, FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository, UserRepository userRepository, CoroutineDispatcher ioDispatcher, CoroutineDispatcher computeDispatcher) {
        Intrinsics.checkNotNullParameter(logRepository, "logRepository");
        Intrinsics.checkNotNullParameter(dataGroupRepository, "dataGroupRepository");
        Intrinsics.checkNotNullParameter(fhirRecordsDataStoreRepository, "fhirRecordsDataStoreRepository");
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        Intrinsics.checkNotNullParameter(fhirRecordsDataSourceRepository, "fhirRecordsDataSourceRepository");
        Intrinsics.checkNotNullParameter(userRepository, "userRepository");
        Intrinsics.checkNotNullParameter(ioDispatcher, "ioDispatcher");
        Intrinsics.checkNotNullParameter(computeDispatcher, "computeDispatcher");
        this.logRepository = logRepository;
        this.dataGroupRepository = dataGroupRepository;
        this.fhirRecordsDataStoreRepository = fhirRecordsDataStoreRepository;
        this.dataProviderRepository = dataProviderRepository;
        this.fhirRecordsDataSourceRepository = fhirRecordsDataSourceRepository;
        this.userRepository = userRepository;
        this.ioDispatcher = ioDispatcher;
        this.computeDispatcher = computeDispatcher;
    }

    // Default-arguments constructor: bits 0x40 and 0x80 of the mask select the default dispatchers
    public DataMigrationTaskFactory(LogRepository logRepository, DataGroupRepository dataGroupRepository, FHIRRecordsDataStoreRepository fhirRecordsDataStoreRepository, SMARTDataProviderRepository dataProviderRepository, FHIRRecordsDataSourceRepository fhirRecordsDataSourceRepository, UserRepository userRepository, CoroutineDispatcher ioDispatcher, CoroutineDispatcher computeDispatcher, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: mask 192 sets both bits, so both dispatchers passed in are discarded for
        // Dispatchers.IO and Dispatchers.Default; mask 64 swaps only the IO dispatcher and keeps
        // the given compute dispatcher. No other mask bit is examined.
        this(logRepository, dataGroupRepository, fhirRecordsDataStoreRepository, dataProviderRepository, fhirRecordsDataSourceRepository, userRepository,
                (defaultsMask & 64) != 0 ? Dispatchers.getIO() : ioDispatcher,
                (defaultsMask & 128) != 0 ? Dispatchers.getDefault() : computeDispatcher);
    }
}
