/*
 * Room access to migration rows, always addressed by the provider and user pair that forms the
 * table key.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Dao
interface DataProviderMigrationDao {
  /**
   * Returns null when no migration is recorded for that pair.
   */
  @Query("SELECT * FROM data_provider_migration_table WHERE data_provider_identifier = :identifier AND user_id = :userIdentifier")
  suspend fun getMigration(identifier: Identifier<DataProvider>, userIdentifier: Identifier<User>): DataProviderMigration?

  @Query("DELETE FROM data_provider_migration_table WHERE data_provider_identifier = :identifier AND user_id = :userIdentifier")
  suspend fun deleteMigration(identifier: Identifier<DataProvider>, userIdentifier: Identifier<User>): Int

  /**
   * REPLACE overwrites any row with the same provider and user, so only the latest migration is
   * kept.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertMigration(dataProviderMigration: DataProviderMigration)
}
