/*
 * Migration from version 420 to 421. It adds a table of encrypted summary blobs per user and a
 * table linking read data groups to those summaries, both indexed on user_id for per-user lookups.
 */
package org.bralaren.android.phr.data.databases;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class PHRRoomDatabase_AutoMigration_420_421_Impl extends Migration {
  public PHRRoomDatabase_AutoMigration_420_421_Impl() {
    super(420, 421);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_shl_summary_table` (`identifier` TEXT NOT NULL, `data_group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `issued_time` INTEGER NOT NULL, `encrypted_shl_data` BLOB NOT NULL, `digest` BLOB NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_shl_summary_table_user_id` ON `encrypted_shl_summary_table` (`user_id`)");
    // The primary key is the pair (data_group_id, shl_id), so a group links to a given summary at
    // most once. Deleting the user, the data group or the referenced summary row removes the link
    // through the cascades.
    db.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_ips_summary` (`data_group_id` TEXT NOT NULL, `shl_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `issued_time` INTEGER NOT NULL, `encrypted_dek` BLOB NOT NULL, `shl_digest` BLOB NOT NULL, PRIMARY KEY(`data_group_id`, `shl_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`shl_id`) REFERENCES `encrypted_shl_summary_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_ips_summary_user_id` ON `data_proxy_for_ips_summary` (`user_id`)");
  }
}
