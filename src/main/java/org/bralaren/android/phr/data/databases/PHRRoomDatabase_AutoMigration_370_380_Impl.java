/*
 * Schema migration from version 370 to 380 that adds two tables: one for partner authorization
 * consents and one for partner cloud connections, each tied to a user row and removed along with
 * it. Every statement uses IF NOT EXISTS, so running it on a database that already has these
 * objects does not fail.
 */
package org.bralaren.android.phr.data.databases;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class PHRRoomDatabase_AutoMigration_370_380_Impl extends Migration {
  public PHRRoomDatabase_AutoMigration_370_380_Impl() {
    super(370, 380);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_authorization_consent_table` (`identifier` TEXT NOT NULL, `partner_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `partner_deeplink_jwt` TEXT NOT NULL, `consented` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_cloud_authorization_consent_table_identifier` ON `cloud_authorization_consent_table` (`identifier`)");
    // A connection references a read data group, a user and a consent. Deleting the group or the
    // user cascades, but RESTRICT blocks deleting a consent while a connection still points at it,
    // whenever foreign keys are enforced.
    db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_connection_table` (`identifier` TEXT NOT NULL, `partner_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `read_data_group_id` TEXT NOT NULL, `cloud_authorization_consent` TEXT NOT NULL, `partner_public_encryption_key` BLOB NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`read_data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`cloud_authorization_consent`) REFERENCES `cloud_authorization_consent_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
    // The unique index allows one connection per partner and user pair; a second insert with the
    // same pair fails.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cloud_connection_table_partner_id_user_id` ON `cloud_connection_table` (`partner_id`, `user_id`)");
  }
}
