package org.bralaren.android.phr.worker.datamigration.migrations

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker
import timber.log.Timber

/**
 * This data migration converts the unreadable resources of every user.
 */
class ConvertUnreadableDataMigration(

        /**
         * The parent worker driving this migration.
         */
        override val worker: DataMigrationWorker,

        /**
         * The dispatcher to run the work on.
         */
        private val dispatcher: CoroutineDispatcher

) : DataMigration {

    /**
     * This class holds the logic that the migration runs.
     */
    private val repository: ConvertUnreadableDataMigrationModel by lazy {
        createMigrationFactory(this).create(ConvertUnreadableDataMigrationModel::class.java)
    }

    /**
     * The name of the migration is retrieved from the repository.
     */
    override val name: String
        get() = repository.migrationId

    /**
     * Asks the repository whether the migration needs to run.
     */
    override suspend fun isMigrationNeeded() = repository.insertDataMigrationLog()

    /**
     * The implementation of the method does not return until complete.
     * Any failure is logged and not rethrown.
     */
    override suspend fun migrate() {
        // Run on the given dispatcher
        withContext(dispatcher) {
            try {

                // Get a list of user accounts
                val users = repository.getUsers()

                users.forEach { user ->

                    // For each user, get the data migration logs, then
                    // convert the user's unreadable records
                    val userIdentifier = user.identifier
                    repository.getDataMigrationLogs(userIdentifier)

                    val providedVersion = Date()
                    val updatedCount = repository
                            .syncUnreadableRecords(userIdentifier, providedVersion)

                    Timber.i("Converted $updatedCount resources for user $userIdentifier")
                }

                // The migration has completed successfully so it is marked as completed
                repository.completeMigration()
            } catch (t: Throwable) {
                Timber.e(t, "An error occurred")
            }
        }
    }
}
