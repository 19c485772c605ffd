/*
 * Upgrades the app's Room database schema from version 3 up to version 270, one step at a time.
 * Each step is a Migration object that runs raw SQLite statements on the open database. Room picks
 * the steps whose start and end versions chain from the installed version to the target and runs
 * each step's migrate. It then checks the resulting tables against its entity definitions, so
 * every table, column and index written here must match them exactly. The steps add columns,
 * tables and indexes, clear rows, or rebuild a table by copying it into a new one and renaming it.
 * getAllMigrations hands the whole set to the code that builds the database.
 */
package org.bralaren.android.phr.data.databases

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Has no instance state: everything lives in the companion object, so callers reach the migrations
 * through the class name without creating an instance.
 */
class Migrations {
    /**
     * Each migration is a private singleton built once when the companion is first used. Only the
     * array returned by getAllMigrations is visible outside.
     */
    companion object {
        /**
         * Version 3 -> Version 4 Migration
         *
         * This migration adds a new column 'converted_unreadable_record_identifiers' into the table
         * 'convert_unreadable_data_log' and sets it to an empty list for existing rows that have
         * converted record identifiers.
         */
        private val v3_4: Migration = object : Migration(3, 4) {
            // Runs the two statements in order. The UPDATE can only set the new column after the
            // ALTER has created it. Rows whose converted_record_identifiers is NULL or an empty
            // string match neither condition and keep NULL in the new column. A row holding
            // '["a"]' gets '[]'.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add new column 'converted_unreadable_record_identifiers' into 'convert_unreadable_data_log'
                database.execSQL("ALTER TABLE convert_unreadable_data_log ADD COLUMN converted_unreadable_record_identifiers TEXT")

                // Existing rows with converted record identifiers get an empty list of converted
                // unreadable record identifiers
                database.execSQL("UPDATE convert_unreadable_data_log SET converted_unreadable_record_identifiers = '[]' WHERE converted_record_identifiers <> '' AND converted_record_identifiers IS NOT NULL")
            }
        }

        /**
         * Drops the old summary table without copying any of its rows, so that data is lost on
         * upgrade. Two log tables replace it.
         */
        private val v4_5: Migration = object: Migration(4, 5) {
            // The response table's request_identifier points at the request table's identifier
            // with ON DELETE RESTRICT. Where SQLite enforces foreign keys, a request row cannot be
            // deleted while any response row still refers to it.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Remove table 'data_query_execution_summary_table'
                database.execSQL("DROP TABLE IF EXISTS data_query_execution_summary_table")

                // Add new table data_query_request_log_table
                database.execSQL("CREATE TABLE IF NOT EXISTS data_query_request_log_table (identifier TEXT PRIMARY KEY NOT NULL, access_token BLOB NOT NULL, app_id TEXT NOT NULL, user_id TEXT NOT NULL, connection_id TEXT NOT NULL, enc_query BLOB NOT NULL, expiration INTEGER NOT NULL, create_date INTEGER NOT NULL)")
                // Index names follow Room's index_<table>_<column> pattern. Room compares them
                // with the entity's declared indices after migrating, so renaming one here without
                // changing the entity fails that check.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_request_log_table_app_id ON data_query_request_log_table (app_id)")
                // A separate single-column index serves lookups by connection_id alone. The app_id
                // index above cannot help those.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_request_log_table_connection_id ON data_query_request_log_table (connection_id)")

                // Add new table data_query_response_log_table
                database.execSQL("CREATE TABLE IF NOT EXISTS data_query_response_log_table (identifier TEXT PRIMARY KEY NOT NULL, request_identifier TEXT NOT NULL, create_date INTEGER NOT NULL, record_ids TEXT NOT NULL, FOREIGN KEY(request_identifier) REFERENCES data_query_request_log_table (identifier) ON UPDATE NO ACTION ON DELETE RESTRICT)")
                // Indexing the foreign-key column keeps lookups of responses for a request, and
                // the RESTRICT check on request deletes, from scanning the whole table.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_response_log_table_request_identifier ON data_query_response_log_table (request_identifier)")
            }
        }

        /**
         * Adds a log table and two error columns. The step only changes schema and fills defaults;
         * it writes no log rows itself.
         */
        private val v5_6: Migration = object: Migration(5, 6) {
            // IF NOT EXISTS on the table and index lets these statements run against a database
            // where they already exist without raising an error.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add new table data_migration_log
                database.execSQL("CREATE TABLE IF NOT EXISTS data_migration_log (identifier TEXT PRIMARY KEY NOT NULL, migration_key_name TEXT NOT NULL, migration_run_at INTEGER NOT NULL)")
                // The index is not unique, so the same migration_key_name may appear in several
                // rows, each with its own identifier and migration_run_at.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_migration_log_migration_key_name ON data_migration_log (migration_key_name)")

                // Add new columns 'validation_errors' and 'insertion_errors' into 'encrypted_unreadable_fhir_record_table'
                database.execSQL("ALTER TABLE encrypted_unreadable_fhir_record_table ADD COLUMN validation_errors TEXT NOT NULL DEFAULT '[]'")
                // SQLite refuses to add a NOT NULL column without a non-null default. The '[]'
                // default is therefore required, and every existing row gets '[]' in both columns.
                database.execSQL("ALTER TABLE encrypted_unreadable_fhir_record_table ADD COLUMN insertion_errors TEXT NOT NULL DEFAULT '[]'")
            }
        }

        /**
         * Adds only an index, so no rows change and the step can be replayed without effect thanks
         * to IF NOT EXISTS.
         */
        private val v6_7: Migration = object: Migration(6, 7) {
            // Complements the app_id and connection_id indexes from the 4 to 5 step, so queries
            // filtering data_query_request_log_table by user_id avoid a full scan.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add index to user_id
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_request_log_table_user_id ON data_query_request_log_table (user_id)")
            }
        }

        /**
         * Creates an empty table. No existing data is moved into it.
         */
        private val v7_8: Migration = object: Migration(7, 8) {
            // did_succeed is stored as INTEGER because SQLite has no boolean type. Room maps such
            // columns to 0 and 1.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add new table screen_lock_attempt_table
                database.execSQL("CREATE TABLE IF NOT EXISTS screen_lock_attempt_table (identifier TEXT PRIMARY KEY NOT NULL, attempt_date INTEGER NOT NULL, lock_method TEXT NOT NULL, did_succeed INTEGER NOT NULL)")
                // Indexing attempt_date supports queries that select or order attempts by time.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_screen_lock_attempt_table_attempt_date ON screen_lock_attempt_table (attempt_date)")
            }
        }

        /**
         * Version 8 -> Version 9 Migration
         *
         * This migration rebuilds 'data_sync_log' and 'data_proxy_for_fhir_record_table', adds new
         * indexes and creates the data sync status, fetch status and cache tables.
         */
        private val v8_9 = object : Migration(8, 9) {
            // Seven sections run in a fixed order inside one migrate call. The two table rebuilds
            // in sections 1 and 2 use create, copy, drop and rename, because SQLite's ALTER TABLE
            // cannot change a primary key or add constraints to an existing table. Sections 5 to 7
            // create the sync tables in dependency order: the status table, then the fetch status
            // table that references it, then the cache table that references both.
            override fun migrate(database: SupportSQLiteDatabase) {
                // [1.] start data_sync_log migrations
                database.execSQL("CREATE TABLE new_data_sync_log (`identifier` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `data_type` TEXT NOT NULL, `status` TEXT NOT NULL, `readable_record_identifiers` TEXT, `unreadable_record_identifiers` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))")
                // The SELECT lists columns by name in the same order as the new table's
                // declaration. INSERT without a column list fills columns by position, so
                // reordering either list would put values into the wrong columns. Any old column
                // not listed is discarded.
                database.execSQL("INSERT INTO new_data_sync_log SELECT identifier,provider_id,user_id,sync_time,data_type,status,readable_record_identifiers,unreadable_record_identifiers,failure_message FROM data_sync_log")
                // The old table must be dropped before the rename, because the name data_sync_log
                // has to be free. Dropping it also drops every index it had.
                database.execSQL("DROP TABLE data_sync_log")
                // Renaming keeps all copied rows. The table now has the name Room's entity
                // expects.
                database.execSQL("ALTER TABLE new_data_sync_log RENAME TO data_sync_log")
                // No IF NOT EXISTS is needed here: the old indexes vanished with the dropped
                // table. The names are free unless another table already holds an index with the
                // same name, in which case this statement fails.
                database.execSQL("CREATE INDEX `index_data_sync_log_user_id` ON data_sync_log (`user_id`)")
                // Lets queries that filter sync log entries by status use an index instead of
                // reading every row.
                database.execSQL("CREATE INDEX `index_data_sync_log_status` ON data_sync_log (`status`)")

                // [2.] start data_proxy_for_fhir_record_table migrations
                // (data_group_id, record_id) becomes the primary key
                database.execSQL("CREATE TABLE IF NOT EXISTS new_data_proxy_for_fhir_record_table (`data_group_id` TEXT NOT NULL, `record_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `resource_id_from_provider` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `fhir_record_type` TEXT NOT NULL, `summary_epoch_day` INTEGER NOT NULL, `fetched_time` INTEGER NOT NULL, `encrypted_dek` BLOB NOT NULL, `record_digest` BLOB NOT NULL, `hashed_encounter` TEXT, `hashed_codes` TEXT, `referenced_resource_ids` TEXT, PRIMARY KEY(`data_group_id`, `record_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`record_id`) REFERENCES `encrypted_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Copies every old row into a table whose primary key is (data_group_id,
                // record_id). If two old rows share the same pair, the INSERT hits the primary key
                // constraint and the whole migration fails.
                database.execSQL("INSERT INTO new_data_proxy_for_fhir_record_table SELECT data_group_id,record_id,data_group_source_id,resource_id_from_provider,provider_id,user_id,fhir_record_type,summary_epoch_day,fetched_time,encrypted_dek,record_digest,hashed_encounter,hashed_codes,referenced_resource_ids FROM data_proxy_for_fhir_record_table")
                // Same ordering rule as the sync log: drop first, then rename, because both tables
                // cannot share a name.
                database.execSQL("DROP TABLE data_proxy_for_fhir_record_table")
                // After the rename, the foreign keys declared on the new table point at
                // read_data_group_table and encrypted_fhir_record_table. Deleting a data group or
                // record there cascades to these proxy rows where foreign keys are enforced.
                database.execSQL("ALTER TABLE new_data_proxy_for_fhir_record_table RENAME TO data_proxy_for_fhir_record_table")
                // Holds the same pair as the primary key but in reverse order. Lookups that start
                // from record_id alone can use this index, while the primary key serves lookups
                // that start from data_group_id.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_record_id_data_group_id` ON data_proxy_for_fhir_record_table (`record_id`, `data_group_id`)")
                // The column order matters: the index serves filters on data_group_id, then
                // user_id, then provider_id, and can order by fetched_time within that prefix.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_data_group_id_user_id_provider_id_fetched_time` ON data_proxy_for_fhir_record_table (`data_group_id`, `user_id`, `provider_id`, `fetched_time`)")
                // Allows selecting proxy rows by fhir_record_type without a table scan.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_fhir_record_type` ON data_proxy_for_fhir_record_table (`fhir_record_type`)")

                // [3.] new indexes on 'encrypted_fhir_record_table'
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_encrypted_fhir_record_table_provider_id_user_id_resource_id_from_provider_fhir_record_type_identifier` ON encrypted_fhir_record_table (`provider_id`, `user_id`, `resource_id_from_provider`, `fhir_record_type`, `identifier`)")
                // Both indexes lead with provider_id and user_id, so queries that fix a provider
                // and user can use either. The unique one also fails an insert that repeats all
                // five listed values.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_fhir_record_table_provider_id_user_id` ON encrypted_fhir_record_table (`provider_id`, `user_id`)")

                // [4.] new indexes on 'data_proxy_for_unreadable_fhir_record_table'
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_unreadable_fhir_record_table_data_group_id` ON data_proxy_for_unreadable_fhir_record_table (`data_group_id`)")
                // Each foreign-key column of the unreadable proxy table gets its own index, so
                // lookups by data group or by record do not scan the table.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_unreadable_fhir_record_table_record_id` ON data_proxy_for_unreadable_fhir_record_table (`record_id`)")

                // [5.] create data_sync_status_table
                database.execSQL("CREATE TABLE IF NOT EXISTS data_sync_status_table (`identifier` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `last_sync_time` INTEGER, `state` TEXT NOT NULL, `encrypted_keyset_handle` BLOB NOT NULL, PRIMARY KEY(`identifier`))")
                // data_sync_status_table is indexed on provider_id, user_id and state separately,
                // so each can be filtered on its own.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_status_table_provider_id` ON data_sync_status_table (`provider_id`)")
                // Same purpose as the provider_id index, for filters by user.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_status_table_user_id` ON data_sync_status_table (`user_id`)")
                // Lets queries find status rows in a given state without reading every row.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_status_table_state` ON data_sync_status_table (`state`)")

                // [6.] create data_sync_fetch_status_table
                database.execSQL("CREATE TABLE IF NOT EXISTS data_sync_fetch_status_table (`identifier` TEXT NOT NULL, `data_sync_status_identifier` TEXT NOT NULL, `data_type` TEXT NOT NULL, `next_page_url` TEXT, `start_time` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `state` TEXT NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`data_sync_status_identifier`) REFERENCES `data_sync_status_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
                // Each fetch status row must point at an existing data_sync_status_table row. ON
                // DELETE RESTRICT blocks deleting a status row while fetch rows still refer to it,
                // where foreign keys are enforced.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_fetch_status_table_data_sync_status_identifier` ON data_sync_fetch_status_table (`data_sync_status_identifier`)")
                // Supports selecting fetch rows by data_type.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_fetch_status_table_data_type` ON data_sync_fetch_status_table (`data_type`)")
                // Supports selecting fetch rows by their state column.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_fetch_status_table_state` ON data_sync_fetch_status_table (`state`)")

                // [7.] create encrypted_data_sync_cache_table
                database.execSQL("CREATE TABLE IF NOT EXISTS encrypted_data_sync_cache_table (`identifier` TEXT NOT NULL, `data_sync_fetch_status_identifier` TEXT NOT NULL, `digest` BLOB NOT NULL, `data_type` TEXT NOT NULL, `data_sync_status_identifier` TEXT NOT NULL, `encrypted_data` BLOB NOT NULL, `fhir_version` TEXT NOT NULL, `fetch_time` INTEGER NOT NULL, `record_identifier` TEXT, `state` TEXT NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`data_sync_status_identifier`) REFERENCES `data_sync_status_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`data_sync_fetch_status_identifier`) REFERENCES `data_sync_fetch_status_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
                // The cache table references both sync tables with ON DELETE RESTRICT. Where
                // foreign keys are enforced, cleanup must delete cache rows first, then fetch
                // status rows, then status rows.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_data_sync_cache_table_data_sync_fetch_status_identifier` ON encrypted_data_sync_cache_table (`data_sync_fetch_status_identifier`)")
                // Indexes the second foreign key as well, so RESTRICT checks and joins on
                // data_sync_status_identifier stay indexed.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_data_sync_cache_table_data_sync_status_identifier` ON encrypted_data_sync_cache_table (`data_sync_status_identifier`)")
                // Supports selecting cache rows by state.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_data_sync_cache_table_state` ON encrypted_data_sync_cache_table (`state`)")
            }
        }

        /**
         * Adds two nullable columns. Existing providers get NULL in both until something writes a
         * value.
         */
        private val v9_10: Migration = object: Migration(9, 10) {
            // No default is given, so SQLite fills NULL for every existing row.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Allowed without a default because the column accepts NULL.
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN disclaimer_title TEXT")
                // Independent of the previous column; each row may have either, both or neither
                // set.
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN disclaimer_text TEXT")
            }
        }

        /**
         * Creates an empty metadata table. No rows are copied from existing tables.
         */
        private val v10_11: Migration = object: Migration(10, 11) {
            // The icon is stored inline as a BLOB that is NOT NULL, so every row must carry icon
            // bytes.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Defines identifier as the primary key while app_id gets its own uniqueness
                // below. The two keys are kept separately.
                database.execSQL("CREATE TABLE IF NOT EXISTS client_application_metadata_table (identifier TEXT PRIMARY KEY NOT NULL, app_id TEXT NOT NULL, icon BLOB NOT NULL, app_name TEXT NOT NULL, create_date INTEGER NOT NULL)")
                // The unique index allows at most one metadata row per app_id. A second insert
                // with the same app_id fails unless the insert resolves the conflict.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_client_application_metadata_table_app_id ON client_application_metadata_table (app_id)")
            }
        }

        /**
         * Adds the same flag to three tables. Every existing row in each gets 0.
         */
        private val v11_12: Migration = object: Migration(11, 12) {
            // Each ALTER must give a default, because SQLite cannot add a NOT NULL column without
            // one.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing FHIR records get is_contained = 0.
                database.execSQL("ALTER TABLE encrypted_fhir_record_table ADD COLUMN is_contained INTEGER NOT NULL DEFAULT 0")
                // Same flag and default for unreadable records.
                database.execSQL("ALTER TABLE encrypted_unreadable_fhir_record_table ADD COLUMN is_contained INTEGER NOT NULL DEFAULT 0")
                // Same flag and default for cached sync data.
                database.execSQL("ALTER TABLE encrypted_data_sync_cache_table ADD COLUMN is_contained INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds a nullable column. Existing data groups get NULL.
         */
        private val v12_13: Migration = object: Migration(12, 13) {
            // DEFAULT NULL gives the same result as omitting the default; existing rows hold NULL.
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is nullable, so a row without scopes stays NULL rather than holding
                // an empty value.
                database.execSQL("ALTER TABLE read_data_group_table ADD COLUMN allowed_scopes TEXT DEFAULT NULL")
            }
        }

        /**
         * Moves record ids out of a text column into one row per returned record. It clears all
         * existing request and response log rows instead of converting them.
         */
        private val v13_14: Migration = object: Migration(13, 14) {
            // The new table is created before the old response table is dropped, and it starts
            // empty.
            override fun migrate(database: SupportSQLiteDatabase) {
                // identifier INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so an
                // insert that leaves it out gets the next integer automatically.
                database.execSQL("CREATE TABLE data_query_returned_record_log_table (identifier INTEGER PRIMARY KEY NOT NULL, response_identifier TEXT NOT NULL, record_identifier TEXT NOT NULL, FOREIGN KEY(response_identifier) REFERENCES data_query_response_log_table (identifier) ON UPDATE NO ACTION ON DELETE RESTRICT)")
                // Indexes the foreign key, so returned records for a response are found without a
                // scan.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_returned_record_log_table_response_identifier ON data_query_returned_record_log_table (response_identifier)")
                // Allows finding which responses returned a given record_identifier.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_returned_record_log_table_record_identifier ON data_query_returned_record_log_table (record_identifier)")

                // remove the record_ids column
                // this also clears all old request and response log entries
                database.execSQL("DROP TABLE IF EXISTS data_query_response_log_table")
                // Runs after the response table is dropped. No response row can then hold a
                // RESTRICT reference that would block deleting request rows.
                database.execSQL("DELETE FROM data_query_request_log_table")
                // Recreated with the same columns as in the 4 to 5 step minus record_ids. Room
                // sees the shape it expects, and the table starts empty.
                database.execSQL("CREATE TABLE IF NOT EXISTS data_query_response_log_table (identifier TEXT PRIMARY KEY NOT NULL, request_identifier TEXT NOT NULL, create_date INTEGER NOT NULL, FOREIGN KEY(request_identifier) REFERENCES data_query_request_log_table (identifier) ON UPDATE NO ACTION ON DELETE RESTRICT)")
                // The old index went with the dropped table, so it has to be created again under
                // the same name.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_query_response_log_table_request_identifier ON data_query_response_log_table (request_identifier)")
            }
        }

        /**
         * Creates a sync log table and adds an updated_at column filled from existing data.
         */
        private val v14_15: Migration = object: Migration(14, 15) {
            // read_data_group_id is indexed below but has no foreign key, so log rows can outlive
            // the data group they name.
            override fun migrate(database: SupportSQLiteDatabase) {
                // create table
                database.execSQL("CREATE TABLE IF NOT EXISTS data_group_sync_log_table (identifier TEXT PRIMARY KEY NOT NULL, user_id TEXT NOT NULL, sync_time INTEGER NOT NULL, read_data_group_id TEXT NOT NULL, did_succeed INTEGER NOT NULL)")
                // Supports looking up sync log entries for one data group.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_data_group_sync_log_table_read_data_group_id ON data_group_sync_log_table (read_data_group_id)")

                // alter table to add column + migrate data
                database.execSQL("ALTER TABLE read_data_group_table ADD COLUMN updated_at INTEGER NOT NULL DEFAULT 0")
                // The 0 default only satisfies SQLite's NOT NULL rule for ADD COLUMN. This UPDATE
                // then overwrites it for every row, so a group with date_added 5 ends with
                // updated_at 5.
                database.execSQL("UPDATE read_data_group_table SET updated_at = date_added")
            }
        }

        /**
         * Adds one flag column to the FHIR record table.
         */
        private val v15_16: Migration = object: Migration(15, 16) {
            // SQLite requires the non-null default for a NOT NULL column.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing records get is_entered_in_error = 0.
                database.execSQL("ALTER TABLE encrypted_fhir_record_table ADD COLUMN is_entered_in_error INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds one nullable column.
         */
        private val v16_17: Migration = object: Migration(16, 17) {
            // With no default given, every existing auth state row gets NULL.
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column accepts NULL, so no default clause is required.
                database.execSQL("ALTER TABLE data_provider_auth_state_database_reference_table ADD COLUMN patient_id TEXT")
            }
        }

        /**
         * Creates an empty hashed-code table. Nothing is copied from the hashed_codes text column.
         */
        private val v17_18: Migration = object: Migration(17, 18) {
            // The composite primary key allows a record to have many hash values but rejects the
            // same pair twice. ON DELETE CASCADE removes a record's codes when the record is
            // deleted, where foreign keys are enforced.
            override fun migrate(database: SupportSQLiteDatabase) {
                // add new table
                database.execSQL("CREATE TABLE IF NOT EXISTS encrypted_fhir_record_hashed_code_table (record_id TEXT NOT NULL, hash_value TEXT NOT NULL, create_date INTEGER NOT NULL, PRIMARY KEY (record_id, hash_value), FOREIGN KEY(record_id) REFERENCES encrypted_fhir_record_table (identifier) ON UPDATE NO ACTION ON DELETE CASCADE)")
                // Adds a single-column index alongside the composite primary key.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_encrypted_fhir_record_hashed_code_table_hash_value ON encrypted_fhir_record_hashed_code_table (record_id)")
                // Adds a second single-column index alongside the composite primary key.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_encrypted_fhir_record_hashed_code_table_record_id ON encrypted_fhir_record_hashed_code_table (hash_value)")
            }
        }

        /**
         * Creates an empty event table.
         */
        private val v18_19: Migration = object: Migration(18, 19) {
            // update_type is an INTEGER column. The meaning of its values is not set by the
            // schema.
            override fun migrate(database: SupportSQLiteDatabase) {
                // add new table
                database.execSQL("CREATE TABLE IF NOT EXISTS read_data_group_update_event_table (identifier TEXT PRIMARY KEY NOT NULL, record_id TEXT NOT NULL, read_data_group_id TEXT NOT NULL, create_date INTEGER NOT NULL, update_type INTEGER NOT NULL, FOREIGN KEY(read_data_group_id) REFERENCES read_data_group_table (identifier) ON UPDATE NO ACTION ON DELETE CASCADE)")
                // Deleting a data group cascades to its events. The index keeps that cascade and
                // lookups by group from scanning the table.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_read_data_group_update_event_table_read_data_group_id ON read_data_group_update_event_table (read_data_group_id)")
            }
        }

        /**
         * Rebuilds two tables so that a NOT NULL column becomes nullable in each.
         */
        private val v19_20: Migration = object : Migration(19, 20) {
            // SQLite's ALTER TABLE cannot drop a NOT NULL constraint, so the first half repeats
            // the 8 to 9 rebuild of data_proxy_for_fhir_record_table with summary_epoch_day
            // nullable. The second half rebuilds encrypted_fhir_record_table the same way, with
            // resource_version_id_from_provider nullable.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Step 1: Create the new temporary table with summaryEpochDay as nullable
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS new_data_proxy_for_fhir_record_table (" +
                            "`data_group_id` TEXT NOT NULL, " +
                            "`record_id` TEXT NOT NULL, " +
                            "`data_group_source_id` TEXT NOT NULL, " +
                            "`resource_id_from_provider` TEXT NOT NULL, " +
                            "`provider_id` TEXT NOT NULL, " +
                            "`user_id` TEXT NOT NULL, " +
                            "`fhir_record_type` TEXT NOT NULL, " +
                            "`summary_epoch_day` INTEGER, " +  // Nullable now
                            "`fetched_time` INTEGER NOT NULL, " +
                            "`encrypted_dek` BLOB NOT NULL, " +
                            "`record_digest` BLOB NOT NULL, " +
                            "`hashed_encounter` TEXT, " +
                            "`hashed_codes` TEXT, " +
                            "`referenced_resource_ids` TEXT, " +
                            "PRIMARY KEY(`data_group_id`, `record_id`), " +
                            "FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , " +
                            "FOREIGN KEY(`record_id`) REFERENCES `encrypted_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                            ")"
                )

                // Step 2: Copy data from the old table to the new table, even if summaryEpochDay is NULL
                database.execSQL(
                    "INSERT INTO new_data_proxy_for_fhir_record_table " +
                            "SELECT data_group_id,record_id,data_group_source_id,resource_id_from_provider,provider_id,user_id," +
                            "fhir_record_type,summary_epoch_day,fetched_time,encrypted_dek,record_digest,hashed_encounter,hashed_codes,referenced_resource_ids " +
                            "FROM data_proxy_for_fhir_record_table")

                // Step 3: Drop the old table
                database.execSQL("DROP TABLE data_proxy_for_fhir_record_table")

                // Step 4: Rename the new table to the original name
                database.execSQL("ALTER TABLE new_data_proxy_for_fhir_record_table RENAME TO data_proxy_for_fhir_record_table")

                // Step 5: Create necessary indices for the new table
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_record_id_data_group_id` ON data_proxy_for_fhir_record_table (`record_id`, `data_group_id`)")
                // Dropping the old table in step 3 removed its indexes. Each one is recreated here
                // under the name Room's entity declares.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_data_group_id_user_id_provider_id_fetched_time` ON data_proxy_for_fhir_record_table (`data_group_id`, `user_id`, `provider_id`, `fetched_time`)")
                // Recreates the last of the three indexes lost with the dropped table.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_fhir_record_type` ON data_proxy_for_fhir_record_table (`fhir_record_type`)")


                /* ----------------------------------- Update encrypted_fhir_record_table ---------------------------------- */

                // Step 1: Create the new table with resource_version_id_from_provider as nullable
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS new_encrypted_fhir_record_table (`identifier` TEXT NOT NULL, `source_data_group_id` TEXT NOT NULL, `resource_id_from_provider` TEXT NOT NULL, `resource_version_id_from_provider` TEXT, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `fhir_version` TEXT NOT NULL, `fhir_resource_type_string` TEXT NOT NULL, `fhir_record_type` TEXT NOT NULL, `last_updated` INTEGER, `fetched_time` INTEGER NOT NULL, `summary_epoch_day` INTEGER, `encrypted_record_summary` BLOB NOT NULL, `encrypted_data` BLOB NOT NULL, `digest` BLOB NOT NULL, `hashed_encounter` TEXT, `hashed_codes` TEXT, `referenced_resource_ids` TEXT, `is_contained` INTEGER NOT NULL, `is_entered_in_error` INTEGER NOT NULL, PRIMARY KEY(`identifier`))"
                )

                // Step 2: Copy data from the old table to the new table
                database.execSQL(
                    "INSERT INTO new_encrypted_fhir_record_table SELECT identifier,source_data_group_id,resource_id_from_provider,resource_version_id_from_provider,provider_id,user_id,fhir_version,fhir_resource_type_string,fhir_record_type,last_updated,fetched_time,summary_epoch_day,encrypted_record_summary,encrypted_data,digest,hashed_encounter,hashed_codes,referenced_resource_ids,is_contained,is_entered_in_error FROM encrypted_fhir_record_table"
                )

                // Step 3: Drop the old table
                database.execSQL("DROP TABLE encrypted_fhir_record_table")

                // Step 4: Rename the new table to the original name
                database.execSQL("ALTER TABLE new_encrypted_fhir_record_table RENAME TO encrypted_fhir_record_table")

                // Step 5: Add indices as before
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_encrypted_fhir_record_table_provider_id_user_id_resource_id_from_provider_fhir_record_type_identifier` " +
                            "ON encrypted_fhir_record_table (`provider_id`, `user_id`, `resource_id_from_provider`, `fhir_record_type`, `identifier`)"
                )
                // The second index from before, lost with the dropped table, recreated under its
                // original name.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_fhir_record_table_provider_id_user_id` ON encrypted_fhir_record_table (`provider_id`, `user_id`)")
            }
        }

        /**
         * Adds two NOT NULL columns with defaults.
         */
        private val v20_21: Migration = object: Migration(20, 21) {
            // The defaults fill every existing provider row, because SQLite cannot add NOT NULL
            // columns without one.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing providers get enforce_cert_pinning = 0.
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN enforce_cert_pinning INTEGER NOT NULL DEFAULT 0")
                // Existing providers get an empty pin list, '[]'.
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN cert_pins TEXT NOT NULL DEFAULT '[]'")
            }
        }

        /**
         * Changes data only, with no schema change.
         */
        private val v21_22: Migration = object: Migration(21, 22) {
            // There is no WHERE clause, so every data group loses its scopes, including groups
            // whose scopes were already NULL.
            override fun migrate(database: SupportSQLiteDatabase) {
                // remove all existing group scopes
                database.execSQL("UPDATE read_data_group_table SET allowed_scopes = NULL")
            }
        }

        /**
         * Adds one flag column.
         */
        private val v22_23: Migration = object: Migration(22, 23) {
            // The default here is 1, unlike the 0 defaults of the other flag columns.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every existing provider gets is_public_client = 1.
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN is_public_client INTEGER NOT NULL DEFAULT 1")
            }
        }

        /**
         * Creates an empty subscription table.
         */
        private val v23_24: Migration = object: Migration(23, 24) {
            // Deleting a connection cascades to its subscriptions, where foreign keys are
            // enforced.
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table itself only constrains identifier. Uniqueness of subscriptions comes
                // from the index that follows.
                database.execSQL("CREATE TABLE IF NOT EXISTS interapp_notification_subscription_table (identifier TEXT PRIMARY KEY NOT NULL, connection_id TEXT NOT NULL, notification_type INTEGER NOT NULL, create_date INTEGER NOT NULL, FOREIGN KEY(connection_id) REFERENCES connection_table (identifier) ON UPDATE NO ACTION ON DELETE CASCADE)")
                // At most one subscription per connection and notification_type. Inserting the
                // same pair again fails unless the insert handles the conflict.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_interapp_notification_subscription_table_connection_id_notification_type ON interapp_notification_subscription_table (connection_id, notification_type)")
                // A single-column index alongside the composite one. Room requires the declared
                // index set to match, so both must stay.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_interapp_notification_subscription_table_connection_id ON interapp_notification_subscription_table (connection_id)")
            }
        }

        /**
         * Room chains migrations by their start and end versions. A database at version 24 moves
         * straight to 240, and versions 25 to 239 are never visited.
         */
        private val v24_240: Migration = object: Migration(24, 240) {
            // Drops the sync log table that the 8 to 9 step rebuilt. Its rows are not copied
            // anywhere.
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF EXISTS keeps the step from failing on a database where the table is already
                // gone.
                database.execSQL("DROP TABLE IF EXISTS data_sync_log")
            }
        }

        /**
         * Adds two columns to client applications.
         */
        private val v240_250: Migration = object: Migration(240, 250) {
            // The two columns differ: one is nullable with no value, the other is a NOT NULL flag.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing applications get NULL for preferred_provider_ids.
                database.execSQL("ALTER TABLE client_application_table ADD COLUMN preferred_provider_ids TEXT DEFAULT NULL")
                // Existing applications get is_enabled_for_seamless_onboarding = 0.
                database.execSQL("ALTER TABLE client_application_table ADD COLUMN is_enabled_for_seamless_onboarding INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds a nullable column and creates four new tables linked by foreign keys.
         */
        private val v250_260: Migration = object : Migration(250, 260) {
            // Tables are created in reference order. ch_did_table and
            // encrypted_verifiable_credential_table point at user_table. The type table and
            // data_proxy_for_vc point at the credential table. Where foreign keys are enforced,
            // deleting a user cascades to its DID and credentials, and deleting a credential
            // cascades to its types and proxy rows.
            override fun migrate(database: SupportSQLiteDatabase) {
                /* ---------- DataProviderAuthStateDatabaseReference ------------------ */
                // Add a column called "connected_did_short_identifier" that can be null.
                database.execSQL("ALTER TABLE data_provider_auth_state_database_reference_table " +
                        "ADD COLUMN connected_did_short_identifier TEXT DEFAULT NULL")

                /* ---------- ChDidTable ------------------ */
                // Create the Room Table
                database.execSQL("CREATE TABLE IF NOT EXISTS `ch_did_table` (`short_identifier` TEXT NOT NULL, `long_identifier` TEXT NOT NULL, `user_identifier` TEXT NOT NULL, `ec_encryption_key` TEXT NOT NULL, `rsa_encryption_key` TEXT NOT NULL, `signing_key` TEXT NOT NULL, `update_key` TEXT NOT NULL, `recovery_key` TEXT NOT NULL, PRIMARY KEY(`short_identifier`), FOREIGN KEY(`user_identifier`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // We should never have two ChDidTables with the same UserId
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_ch_did_table_user_identifier` ON `ch_did_table` (`user_identifier`)")

                /* ---------- EncryptedVerifiableCredential ------------------ */
                // Create the Room Table
                database.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_verifiable_credential_table` (`identifier` TEXT NOT NULL, `sub_did_short_identifier` TEXT, `iss_did_short_identifier` TEXT NOT NULL, `source_data_group_id` TEXT, `provider_id` TEXT, `user_id` TEXT NOT NULL, `fetched_time` INTEGER NOT NULL, `issued_time` INTEGER NOT NULL, `encrypted_vc_jwt` BLOB NOT NULL, `digest` BLOB NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Index the VCs by user
                database.execSQL("CREATE INDEX IF NOT EXISTS " +
                        "`index_encrypted_verifiable_credential_table_user_id` ON " +
                        "`encrypted_verifiable_credential_table` (`user_id`)")

               /* ---------- EncryptedVcCategory ------------------ */
                // Create the Room Table
                database.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_verifiable_credential_type_table` (`vc_id` TEXT NOT NULL, `type` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`vc_id`, `type`), FOREIGN KEY(`vc_id`) REFERENCES `encrypted_verifiable_credential_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")

               /* ---------- DataProxyForVC ------------------ */
                // Create the Room Table
                database.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_vc` (`data_group_id` TEXT NOT NULL, `vc_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `provider_id` TEXT, `user_id` TEXT NOT NULL, `fetched_time` INTEGER NOT NULL, `encrypted_dek` BLOB NOT NULL, `vc_digest` BLOB NOT NULL, PRIMARY KEY(`data_group_id`, `vc_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`vc_id`) REFERENCES `encrypted_verifiable_credential_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Create Room Indices
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_vc_user_id` " +
                        "ON `data_proxy_for_vc` (`user_id`)")
            }
        }

        /**
         * Adds three NOT NULL columns with defaults.
         */
        private val v260_270: Migration = object: Migration(260, 270) {
            // Existing providers get 86400 and 600 in the two interval columns. Existing client
            // applications get allowed_request_provider_refresh = 0.
            override fun migrate(database: SupportSQLiteDatabase) {
                // add new column min_passive_allowed_refresh_interval
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN min_passive_allowed_refresh_interval_seconds INTEGER NOT NULL DEFAULT 86400")
                // add new column min_active_allowed_refresh_interval
                database.execSQL("ALTER TABLE data_provider_table ADD COLUMN min_active_allowed_refresh_interval_seconds INTEGER NOT NULL DEFAULT 600")

                // add column for client applications to know if provider allowed refresh
                database.execSQL("ALTER TABLE client_application_table ADD COLUMN allowed_request_provider_refresh INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Room finds an upgrade path from the start and end versions, not from array position. A
         * missing link, such as dropping v12_13, leaves no path for older databases, and Room then
         * throws unless the database builder allows destructive fallback.
         */
        private val allMigrations = arrayOf(
            v3_4,
            v4_5,
            v5_6,
            v6_7,
            v7_8,
            v8_9,
            v9_10,
            v10_11,
            v11_12,
            v12_13,
            v13_14,
            v14_15,
            v15_16,
            v16_17,
            v17_18,
            v18_19,
            v19_20,
            v20_21,
            v21_22,
            v22_23,
            v23_24,
            v24_240,
            v240_250,
            v250_260,
            v260_270
        )

        /**
         * Returns the shared array, not a copy. Writing an element into the result changes what
         * every later call returns.
         */
        fun getAllMigrations(): Array<Migration> {
            return allMigrations
        }
    }
}
