/*
 * Migration from version 425 to 426. It adds two association tables that link a target record to
 * provenance records, readable and unreadable, plus a table holding one sync date per data
 * provider and user.
 */
package org.bralaren.android.phr.data.databases;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class PHRRoomDatabase_AutoMigration_425_426_Impl extends Migration {
  public PHRRoomDatabase_AutoMigration_425_426_Impl() {
    super(425, 426);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // Only the provenance side has a foreign key, so deleting that record cascades to the
    // association. target_record_identifier has no constraint and gets its own index for lookups
    // by target.
    db.execSQL("CREATE TABLE IF NOT EXISTS `provenance_association_record` (`target_record_identifier` TEXT NOT NULL, `provenance_record_identifier` TEXT NOT NULL, PRIMARY KEY(`target_record_identifier`, `provenance_record_identifier`), FOREIGN KEY(`provenance_record_identifier`) REFERENCES `encrypted_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_provenance_association_record_target_record_identifier` ON `provenance_association_record` (`target_record_identifier`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `provenance_unreadable_association_record` (`target_record_identifier` TEXT NOT NULL, `provenance_unreadable_record_identifier` TEXT NOT NULL, PRIMARY KEY(`target_record_identifier`, `provenance_unreadable_record_identifier`), FOREIGN KEY(`provenance_unreadable_record_identifier`) REFERENCES `encrypted_unreadable_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_provenance_unreadable_association_record_target_record_identifier` ON `provenance_unreadable_association_record` (`target_record_identifier`)");
    // The composite key (data_provider_id, user_id) allows one sync date per provider and user
    // pair, and deleting either parent row removes it.
    db.execSQL("CREATE TABLE IF NOT EXISTS `last_full_successful_data_sync_date_table` (`user_id` TEXT NOT NULL, `data_provider_id` TEXT NOT NULL, `sync_date` INTEGER NOT NULL, PRIMARY KEY(`data_provider_id`, `user_id`), FOREIGN KEY(`data_provider_id`) REFERENCES `data_provider_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
  }
}
