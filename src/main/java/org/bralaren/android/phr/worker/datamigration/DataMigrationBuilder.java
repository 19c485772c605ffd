/*
 * Builds the list of data migrations for a worker by passing the force flag and the worker
 * straight to the DataMigrationTaskFactory held since construction. It adds no logic of its own,
 * so what the list holds is decided by that factory.
 */
package org.bralaren.android.phr.worker.datamigration;

import java.util.List;

import org.bralaren.android.phr.base.WorkerModel;
import org.bralaren.android.phr.model.DataMigrationTaskFactory;
import org.bralaren.android.phr.worker.datamigration.migrations.DataMigration;

/**
 * DataMigrationBuilder
 *
 * Constructs all [DataMigration]s for the given worker
 *
 */
public final class DataMigrationBuilder extends WorkerModel {

    private final DataMigrationTaskFactory constructAllDataMigrationsUseCase;

    public DataMigrationBuilder(DataMigrationTaskFactory constructAllDataMigrationsUseCase) {
        super();
        this.constructAllDataMigrationsUseCase = constructAllDataMigrationsUseCase;
    }

    public final List<DataMigration> constructMigrations(
        boolean whetherToForceMigrations,
        DataMigrationWorker worker
    ) {
        return constructAllDataMigrationsUseCase.createTasks(whetherToForceMigrations, worker);
    }
}
