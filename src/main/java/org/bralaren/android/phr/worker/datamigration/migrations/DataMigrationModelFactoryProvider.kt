package org.bralaren.android.phr.worker.datamigration.migrations

import org.bralaren.android.phr.PHRApplication

/**
 * Builds a [DataMigrationModelFactory] from the repositories of the application the migration's
 * worker runs in. Requires that application to be a PHRApplication.
 */
fun createMigrationFactory(migration: DataMigration): DataMigrationModelFactory {
    val app = migration.worker.applicationContext as PHRApplication
    return DataMigrationModelFactory(
        app.userRepository,
        app.fhirRecordsDataStoreRepository,
        app.fhirRecordsDataSourceRepository,
        app.smartDataProviderRepository,
        app.logRepository,
        app.dataGroupRepository
    )
}
