package org.bralaren.android.phr.worker.datamigration.migrations

import java.util.Date
import kotlinx.coroutines.reactive.awaitFirst
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.migration.GetDataMigrationLogs
import org.bralaren.android.phr.domain.migration.InsertDataMigrationLog
import org.bralaren.android.phr.domain.user.ObserveAllUsersUseCase
import org.bralaren.android.phr.selectprovider.GetProviderAuthLogsUseCase
import org.bralaren.android.phr.sync.DataGroupSinceCounter
import org.bralaren.android.phr.sync.SyncUnreadableFHIRRecordsUseCase

/**
 * The logic [ConvertUnreadableDataMigration] runs: which users to convert, the conversion itself,
 * and the migration log that marks the migration as done.
 */
class ConvertUnreadableDataMigrationModel(
    private val observeAllUsersUseCase: ObserveAllUsersUseCase,
    private val syncUnreadableFHIRRecordsUseCase: SyncUnreadableFHIRRecordsUseCase,
    private val getProviderAuthLogsUseCase: GetProviderAuthLogsUseCase,
    private val dataGroupSinceCounter: DataGroupSinceCounter,
    private val getDataMigrationLogs: GetDataMigrationLogs,
    private val insertDataMigrationLog: InsertDataMigrationLog,
) : DataMigrationModel() {

    /** Keys this migration's log. */
    val migrationId = "convert_unreadable_data_migration"

    /** True while no log of this migration exists. */
    suspend fun insertDataMigrationLog(): Boolean = getDataMigrationLogs.getLogs(migrationId).isEmpty()

    suspend fun getUsers(): List<User> = observeAllUsersUseCase.observeAllUsers().awaitFirst()

    suspend fun getDataMigrationLogs(userIdentifier: Identifier<User>): List<DataMigrationLog> =
        getDataMigrationLogs.getLogs(migrationId)

    /** Converts the user's unreadable records and returns how many were converted. */
    suspend fun syncUnreadableRecords(userIdentifier: Identifier<User>, providedVersion: Date): Int =
        syncUnreadableFHIRRecordsUseCase(userIdentifier, providedVersion)

    suspend fun completeMigration() {
        insertDataMigrationLog.insertLog(DataMigrationLog(Identifier.createRandom(), migrationId, Date()))
    }
}
