/*
 * Migration from version 380 to 390 that adds a state column to cloud_connection_table.
 */
package org.bralaren.android.phr.data.databases;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class PHRRoomDatabase_AutoMigration_380_390_Impl extends Migration {
  public PHRRoomDatabase_AutoMigration_380_390_Impl() {
    super(380, 390);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // DEFAULT 0 is what lets a NOT NULL column be added to a table that already has rows; each
    // existing row gets 0.
    db.execSQL("ALTER TABLE `cloud_connection_table` ADD COLUMN `state` INTEGER NOT NULL DEFAULT 0");
  }
}
