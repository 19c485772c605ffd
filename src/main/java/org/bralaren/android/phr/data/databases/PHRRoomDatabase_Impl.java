/*
 * Defines the schema of the PHRRoomDatabase Room database and the work around it. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates every table and index for schema version 426,
 * drops them for a destructive rebuild, checks the live file against the expected columns, keys
 * and indexes after migrations, and turns on foreign key enforcement on every open.
 * createInvalidationTracker registers the same tables so observers hear of writes. clearAllTables
 * deletes all rows in one transaction, then checkpoints and vacuums the file. Each DAO getter
 * builds its implementation at most once under the database lock, and getAutoMigrations supplies
 * step migrations that Room combines with the builder's own.
 */
package org.bralaren.android.phr.data.databases;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bralaren.android.common.keyvaluestore.room.KeyValueEntryDao;
import org.bralaren.android.common.keyvaluestore.room.KeyValueEntryDao_Impl;
import org.bralaren.android.phr.data.dataprovider.DataProviderDao;
import org.bralaren.android.phr.data.dataprovider.DataProviderDao_Impl;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthStateDatabaseReferenceDao;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthStateDatabaseReferenceDao_Impl;
import org.bralaren.android.phr.data.did.DIDDao;
import org.bralaren.android.phr.data.did.DIDDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataProxyForFHIRRecordDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataProxyForFHIRRecordDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataQueryDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataQueryDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.EncryptedFHIRRRecordDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.EncryptedFHIRRRecordDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupUpdateEventDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupUpdateEventDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.UnreadableFHIRRecordDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.UnreadableFHIRRecordDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.VerifiableCredentialDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.VerifiableCredentialDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.WriteDataGroupDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.WriteDataGroupDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.AuthorizationConsentDao;
import org.bralaren.android.phr.data.interapp.dao.AuthorizationConsentDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.AuthorizationLaunchRequestDao;
import org.bralaren.android.phr.data.interapp.dao.AuthorizationLaunchRequestDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.AuthorizationResponseCodeDao;
import org.bralaren.android.phr.data.interapp.dao.AuthorizationResponseCodeDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationDao;
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationMetadataDao;
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationMetadataDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.ConnectionDao;
import org.bralaren.android.phr.data.interapp.dao.ConnectionDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.InterappNotificationSubscriptionDao;
import org.bralaren.android.phr.data.interapp.dao.InterappNotificationSubscriptionDao_Impl;
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLogDao;
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLogDao_Impl;
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLogDao;
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLogDao_Impl;
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLogDao;
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLogDao_Impl;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogDao;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogDao_Impl;
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLogDao;
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLogDao_Impl;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatusDao;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatusDao_Impl;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLogDao;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLogDao_Impl;
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLogDao;
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLogDao_Impl;
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLogDao;
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLogDao_Impl;
import org.bralaren.android.phr.data.screenlock.ScreenLockAttemptDao;
import org.bralaren.android.phr.data.screenlock.ScreenLockAttemptDao_Impl;
import org.bralaren.android.phr.data.screenlock.ScreenLockDao;
import org.bralaren.android.phr.data.screenlock.ScreenLockDao_Impl;
import org.bralaren.android.phr.data.user.UserDao;
import org.bralaren.android.phr.data.user.UserDao_Impl;
import org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao;
import org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao_Impl;
import org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao;
import org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao_Impl;
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao;
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao_Impl;
import org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDateDao;
import org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDateDao_Impl;
import org.bralaren.android.phr.data.log.timeline.TimelineLogDao;
import org.bralaren.android.phr.data.log.timeline.TimelineLogDao_Impl;
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDao;
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDao_Impl;
import org.bralaren.android.phr.data.log.sitesync.SiteSyncLogDao;
import org.bralaren.android.phr.data.log.sitesync.SiteSyncLogDao_Impl;
import org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogDao;
import org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao;
import org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao_Impl;
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationRegistryFHIRCodeEntryDao;
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationRegistryFHIRCodeEntryDao_Impl;
import org.bralaren.android.phr.data.dataprovider.SiteDao;
import org.bralaren.android.phr.data.dataprovider.SiteDao_Impl;
import org.bralaren.android.phr.data.dataprovider.IssuerDao;
import org.bralaren.android.phr.data.dataprovider.IssuerDao_Impl;
import org.bralaren.android.phr.data.dataprovider.DataProviderMigrationDao;
import org.bralaren.android.phr.data.dataprovider.DataProviderMigrationDao_Impl;
import org.bralaren.android.phr.data.vaccine.VaccineDao;
import org.bralaren.android.phr.data.vaccine.VaccineDao_Impl;
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao;
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao_Impl;
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao;
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao_Impl;

/**
 * Room implementation of PHRRoomDatabase. It creates, opens, validates and clears a schema of 58
 * tables, and it hands out one lazily built DAO per getter. The same table list appears in several
 * places in this class: createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables. A table added to or removed from one of them has
 * to change in all of them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PHRRoomDatabase_Impl extends PHRRoomDatabase {
  // Every DAO field starts null and is written at most once, inside synchronized(this) in its
  // getter. Because the field is volatile, a thread on the unlocked fast path sees either null or
  // a DAO whose constructor has finished, never a partly built one. The double-checked pattern in
  // the getters depends on that guarantee, so the modifier has to stay when fields are added or
  // copied.
  private volatile ReadDataGroupSyncLogDao _readDataGroupSyncLogDao;

  private volatile ReadDataGroupUpdateEventDao _readDataGroupUpdateEventDao;

  private volatile InterappNotificationSubscriptionDao _interappNotificationSubscriptionDao;

  // Only getDIDDao reads or writes this field. The name keeps the type's capitals after a
  // lower-case d, so a search for _didDao will not find it.
  private volatile DIDDao _dIDDao;

  private volatile VerifiableCredentialDao _verifiableCredentialDao;

  private volatile UserDao _userDao;

  private volatile ScreenLockDao _screenLockDao;

  // Paired with getSmartDataProviderAuthStateDatabaseReferenceDao. The getter spells Smart in
  // mixed case while the type spells SMART, so search for both spellings when tracing where this
  // DAO is used.
  private volatile SMARTDataProviderAuthStateDatabaseReferenceDao _smartDataProviderAuthStateDatabaseReferenceDao;

  private volatile DataSyncStatusDao _dataSyncStatusDao;

  private volatile ProvidersSyncLogDao _providersSyncLogDao;

  private volatile DataProviderDao _dataProviderDao;

  // The only DAO here whose interface and implementation both come from
  // org.bralaren.android.common.keyvaluestore.room rather than the phr.data packages. It is still
  // built and cached the same way as the others.
  private volatile KeyValueEntryDao _keyValueEntryDao;

  private volatile AuthorizationLaunchRequestDao _authorizationLaunchRequestDao;

  private volatile AuthorizationConsentDao _authorizationConsentDao;

  private volatile AuthorizationResponseCodeDao _authorizationResponseCodeDao;

  private volatile ConnectionDao _connectionDao;

  private volatile DataQueryRequestLogDao _dataQueryRequestLogDao;

  private volatile ClientApplicationDao _clientApplicationDao;

  private volatile ClientApplicationsSyncLogDao _clientApplicationsSyncLogDao;

  private volatile ProviderAuthLogDao _providerAuthLogDao;

  private volatile DataProxyForFHIRRecordDao _dataProxyForFHIRRecordDao;

  private volatile EncryptedFHIRRRecordDao _encryptedFHIRRRecordDao;

  private volatile ReadDataGroupDao _readDataGroupDao;

  private volatile WriteDataGroupDao _writeDataGroupDao;

  private volatile DataQueryDao _dataQueryDao;

  private volatile UnreadableFHIRRecordDao _unreadableFHIRRecordDao;

  private volatile ConvertUnreadableDataLogDao _convertUnreadableDataLogDao;

  private volatile DataQueryResponseLogDao _dataQueryResponseLogDao;

  private volatile DataMigrationLogDao _dataMigrationLogDao;

  private volatile ScreenLockAttemptDao _screenLockAttemptDao;

  private volatile ClientApplicationMetadataDao _clientApplicationMetadataDao;

  private volatile CloudConnectionDao _cloudConnectionDao;

  private volatile EncryptedMHealthRecordDao _encryptedMHealthRecordDao;

  private volatile DataProxyForMHealthRecordDao _dataProxyForMHealthRecordDao;

  private volatile LastFullSuccessfulDataSyncDateDao _lastFullSuccessfulDataSyncDateDao;

  private volatile TimelineLogDao _timelineLogDao;

  private volatile IssuerSyncLogDao _issuerSyncLogDao;

  private volatile SiteSyncLogDao _siteSyncLogDao;

  private volatile VaccineSyncLogDao _vaccineSyncLogDao;

  private volatile SingleAuthorizationLaunchRequestDao _singleAuthorizationLaunchRequestDao;

  private volatile ClientApplicationRegistryFHIRCodeEntryDao _clientApplicationRegistryFHIRCodeEntryDao;

  private volatile SiteDao _siteDao;

  private volatile IssuerDao _issuerDao;

  private volatile DataProviderMigrationDao _dataProviderMigrationDao;

  private volatile VaccineDao _vaccineDao;

  private volatile PrivacyPolicyConsentDao _privacyPolicyConsentDao;

  // Last of the cached DAO fields. Adding a DAO takes a field like these, a getter below that
  // overrides the matching one in PHRRoomDatabase, and an import of its _Impl class. The table
  // lists are separate and change only if the DAO brings a new table.
  private volatile SHLDao _sHLDao;

  // RoomDatabase.init calls this once with the builder's configuration. The helper returned here
  // is what getOpenHelper() yields later, so every DAO query and clearAllTables reach the file
  // through it. Nothing is opened yet: the first getWritableDatabase or getReadableDatabase call
  // is what triggers the create, upgrade and open callbacks wired in below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 426 is the schema version. RoomOpenHelper compares it with the file's user_version to decide
    // between create, migrate or plain open. The first hash string is the identity hash, and it
    // must equal the one that createAllTables writes into room_master_table; otherwise Room
    // refuses to open the file. The second hash is accepted as an older form of the identity hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(426) {
      // Runs on a file that has no schema yet, and on the destructive path right after
      // dropAllTables. Every statement uses IF NOT EXISTS, so a table or index that already exists
      // is left as it is, rows included, instead of making the call fail. The statements run one
      // after another on the connection RoomOpenHelper passes in.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // identifier is the key that many later tables reference with ON DELETE CASCADE, among
        // them ch_did_table, encrypted_verifiable_credential_table, cloud_connection_table,
        // privacy_policy_consent_table and encrypted_shl_table. Deleting a user row removes those
        // rows too. Several other tables, such as encrypted_fhir_record_table and
        // data_sync_status_table, also have a user_id column but no foreign key here, so their
        // rows stay when the user goes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_table` (`identifier` TEXT NOT NULL, `given_name` TEXT, `family_name` TEXT, `display_name` TEXT, `date_of_birth` INTEGER, `date_added` INTEGER NOT NULL, `gender` TEXT, `is_primary` INTEGER NOT NULL, `is_current` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // Every column is NOT NULL except the biometric keyset and its IV, so a row can hold only
        // the passcode-side material. The schema does not make the two biometric columns be set or
        // cleared together. No other table references this one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `screen_lock_table` (`identifier` TEXT NOT NULL, `salt` BLOB NOT NULL, `test_data` BLOB NOT NULL, `encrypted_test_data` BLOB NOT NULL, `test_data_iv` BLOB NOT NULL, `tink_encrypted_keyset_handle_for_passcode` BLOB NOT NULL, `tink_keyset_handle_iv_for_passcode` BLOB NOT NULL, `tink_encrypted_keyset_handle_for_biometric` BLOB, `tink_keyset_handle_iv_for_biometric` BLOB, `tink_encrypted_test_data` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        // provider_id and user_id are plain NOT NULL TEXT with no foreign key and no index.
        // Nothing in the database ties a row to data_provider_table or user_table, and a lookup by
        // either column scans the whole table. patient_id and connected_did_short_identifier may
        // be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_provider_auth_state_database_reference_table` (`identifier` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `enc_auth_state_blob` BLOB NOT NULL, `patient_id` TEXT, `connected_did_short_identifier` TEXT, PRIMARY KEY(`identifier`))");
        // issuer_sync_log, site_sync_log and vaccine_sync_log_table use the same five-column
        // layout: identifier, sync_time, status, a nullable identifiers column and
        // failure_message. client_applications_sync_log differs only in that column. None of them
        // has an index or a foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `providers_sync_log` (`identifier` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `status` TEXT NOT NULL, `provider_identifiers` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        // At 25 columns this is the widest table. logoUri is the one camelCase column name among
        // snake_case ones, and validation looks it up by that exact spelling.
        // last_full_successful_data_sync_date_table references identifier with ON DELETE CASCADE,
        // so deleting a provider removes its last-sync rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_provider_table` (`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `logoUri` TEXT, `client_id` TEXT NOT NULL, `base_uri` TEXT NOT NULL, `scope` TEXT NOT NULL, `provider_type` TEXT NOT NULL, `privacy_policy_uri` TEXT, `consent_message` TEXT, `disclaimer_title` TEXT, `disclaimer_text` TEXT, `created_date` INTEGER NOT NULL, `modified_date` INTEGER NOT NULL, `visible` INTEGER NOT NULL, `authentication_allowed` INTEGER NOT NULL, `deactivated` INTEGER NOT NULL, `clear_data` INTEGER NOT NULL, `invalidate_before_date` INTEGER, `clear_data_before_date` INTEGER, `enforce_cert_pinning` INTEGER NOT NULL, `cert_pins` TEXT NOT NULL, `is_public_client` INTEGER NOT NULL, `min_active_allowed_refresh_interval_seconds` INTEGER NOT NULL, `min_passive_allowed_refresh_interval_seconds` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // The primary key is the pair (name, namespace), so the same name may appear once in each
        // namespace. An insert that repeats both values hits the key, and what happens then
        // depends on the DAO's conflict strategy. value is a NOT NULL BLOB.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `key_value_store_table` (`name` TEXT NOT NULL, `namespace` TEXT NOT NULL, `value` BLOB NOT NULL, PRIMARY KEY(`name`, `namespace`))");
        // connection_id is the only nullable column. It has no foreign key to connection_table, so
        // a stored id is never checked against existing connections. expiration is a plain
        // INTEGER, and nothing in the schema removes expired rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `authorization_launch_request_table` (`identifier` TEXT NOT NULL, `app_id` TEXT NOT NULL, `redirect_uri` TEXT NOT NULL, `requested_scope` TEXT NOT NULL, `client_application_validation` TEXT NOT NULL, `authorization_usage_description` TEXT NOT NULL, `code_challenge` TEXT NOT NULL, `code_challenge_method` TEXT NOT NULL, `connection_public_signing_key` BLOB NOT NULL, `connection_public_encryption_key` BLOB NOT NULL, `read_data_group_public_key` BLOB NOT NULL, `expiration` INTEGER NOT NULL, `connection_id` TEXT, `state` TEXT NOT NULL, PRIMARY KEY(`identifier`))");
        // client_application_validation is nullable here but NOT NULL in both launch request
        // tables. approved_record_ids is a single TEXT value rather than a child table, so the
        // database cannot index or join on individual record ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `authorization_consent_table` (`identifier` TEXT NOT NULL, `app_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `approved_record_ids` TEXT NOT NULL, `user_response` TEXT NOT NULL, `scope_request` TEXT NOT NULL, `data_sharing_mode` TEXT NOT NULL, `client_application_validation` TEXT, `initiator` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // read_data_group_id, auth_launch_request_identifier and auth_consent_identifier hold
        // identifiers of rows in other tables but carry no foreign keys. Deleting the data group,
        // launch request or consent leaves these rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `authorization_response_code_table` (`identifier` TEXT NOT NULL, `app_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `read_data_group_id` TEXT NOT NULL, `auth_launch_request_identifier` TEXT NOT NULL, `auth_consent_identifier` TEXT NOT NULL, `expiration` INTEGER NOT NULL, `state` TEXT NOT NULL, PRIMARY KEY(`identifier`))");
        // The foreign key names read_data_group_table, which is created further down. SQLite
        // accepts this because it resolves a foreign key's parent only when rows are written, not
        // at CREATE time. Deleting a read data group deletes its connections, and through the
        // cascade on interapp_notification_subscription_table, their subscriptions too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `connection_table` (`identifier` TEXT NOT NULL, `app_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `read_data_group_id` TEXT NOT NULL, `client_connection_public_signing_key` BLOB NOT NULL, `client_connection_public_encryption_key` BLOB NOT NULL, `ch_connection_private_signing_key` BLOB NOT NULL, `ch_connection_private_encryption_key` BLOB NOT NULL, `auth_consent_identifiers` TEXT NOT NULL, `expiration` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`read_data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // (app_id, user_id) is unique, so an app has at most one connection per user. A second
        // insert for the same pair fails or replaces according to the DAO's conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_connection_table_app_id_user_id` ON `connection_table` (`app_id`, `user_id`)");
        // data_query_response_log_table references identifier with ON DELETE RESTRICT, so a
        // request row cannot be deleted while any response row points at it. access_token and
        // enc_query are NOT NULL BLOBs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_query_request_log_table` (`identifier` TEXT NOT NULL, `access_token` BLOB NOT NULL, `app_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `connection_id` TEXT NOT NULL, `enc_query` BLOB NOT NULL, `expiration` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // Three separate single-column indexes rather than one composite index. For a query that
        // filters on several of these columns, SQLite will normally use only one of them.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_query_request_log_table_app_id` ON `data_query_request_log_table` (`app_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_query_request_log_table_user_id` ON `data_query_request_log_table` (`user_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_query_request_log_table_connection_id` ON `data_query_request_log_table` (`connection_id`)");
        // redirect_uris, permission_scopes and preferred_provider_ids are each a single TEXT
        // value, and only preferred_provider_ids may be NULL. No foreign key from any other table
        // points here, including the app_id columns of the authorization and connection tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `client_application_table` (`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `package_name` TEXT NOT NULL, `organization_name` TEXT NOT NULL, `usage_description` TEXT NOT NULL, `redirect_uris` TEXT NOT NULL, `created_date` INTEGER NOT NULL, `modified_date` INTEGER NOT NULL, `state` TEXT NOT NULL, `permission_scopes` TEXT NOT NULL, `preferred_provider_ids` TEXT, `is_enabled_for_seamless_onboarding` INTEGER NOT NULL, `allowed_request_provider_refresh` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // The same layout as providers_sync_log, except that the fourth column is the singular
        // client_application_identifier.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `client_applications_sync_log` (`identifier` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `status` TEXT NOT NULL, `client_application_identifier` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        // Indexed on user_id and auth_status but not on provider_id, so a lookup by provider alone
        // scans the table. failure_message is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `provider_auth_log` (`identifier` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `auth_status` TEXT NOT NULL, `status_string` TEXT NOT NULL, `create_date` INTEGER NOT NULL, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_provider_auth_log_user_id` ON `provider_auth_log` (`user_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_provider_auth_log_auth_status` ON `provider_auth_log` (`auth_status`)");
        // Each row links one encrypted_fhir_record_table record into one read data group. The key
        // (data_group_id, record_id) lets a record sit in many groups but only once in each. Both
        // keys cascade, so deleting the group or the record removes the link. provider_id,
        // user_id, fhir_record_type and the hashed columns repeat values also stored on the
        // record, and nothing in the schema keeps the two copies in step.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_fhir_record_table` (`data_group_id` TEXT NOT NULL, `record_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `resource_id_from_provider` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `fhir_record_type` TEXT NOT NULL, `summary_epoch_day` INTEGER, `fetched_time` INTEGER NOT NULL, `encrypted_dek` BLOB NOT NULL, `record_digest` BLOB NOT NULL, `hashed_encounter` TEXT, `hashed_codes` TEXT, `referenced_resource_ids` TEXT, PRIMARY KEY(`data_group_id`, `record_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`record_id`) REFERENCES `encrypted_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on the primary key columns in reverse order. The primary key already rules out
        // duplicates, so this index gives lookups that start from record_id an index to use,
        // including the cascade from encrypted_fhir_record_table, which searches this table by
        // record_id.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_record_id_data_group_id` ON `data_proxy_for_fhir_record_table` (`record_id`, `data_group_id`)");
        // Column order matters. The index serves filters on data_group_id, then data_group_id with
        // user_id, and so on from left to right. It can serve a fetched_time range only when the
        // first three columns are fixed by equality.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_data_group_id_user_id_provider_id_fetched_time` ON `data_proxy_for_fhir_record_table` (`data_group_id`, `user_id`, `provider_id`, `fetched_time`)");
        // Lets a query by fhir_record_type alone avoid a full scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_fhir_record_table_fhir_record_type` ON `data_proxy_for_fhir_record_table` (`fhir_record_type`)");
        // Has no foreign keys of its own but is the parent of three cascades:
        // data_proxy_for_fhir_record_table.record_id,
        // encrypted_fhir_record_hashed_code_table.record_id and
        // provenance_association_record.provenance_record_identifier. Deleting a record removes
        // its group links, hashed codes and provenance links as part of the same delete.
        // is_contained and is_entered_in_error are NOT NULL INTEGER columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_fhir_record_table` (`identifier` TEXT NOT NULL, `source_data_group_id` TEXT NOT NULL, `resource_id_from_provider` TEXT NOT NULL, `resource_version_id_from_provider` TEXT, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `fhir_version` TEXT NOT NULL, `fhir_resource_type_string` TEXT NOT NULL, `fhir_record_type` TEXT NOT NULL, `last_updated` INTEGER, `fetched_time` INTEGER NOT NULL, `summary_epoch_day` INTEGER, `encrypted_record_summary` BLOB NOT NULL, `encrypted_data` BLOB NOT NULL, `digest` BLOB NOT NULL, `hashed_encounter` TEXT, `hashed_codes` TEXT, `referenced_resource_ids` TEXT, `is_contained` INTEGER NOT NULL, `is_entered_in_error` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // identifier, the primary key, is the last column, so every row is already distinct within
        // this index. The UNIQUE flag therefore never rejects a row that the primary key accepts,
        // and it does not stop two rows from sharing provider_id, user_id,
        // resource_id_from_provider and fhir_record_type. The index's use is as a lookup led by
        // those four columns.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_encrypted_fhir_record_table_provider_id_user_id_resource_id_from_provider_fhir_record_type_identifier` ON `encrypted_fhir_record_table` (`provider_id`, `user_id`, `resource_id_from_provider`, `fhir_record_type`, `identifier`)");
        // Serves filters on provider_id alone or on provider_id with user_id. The unique index
        // above starts with the same two columns, so SQLite may choose either one.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_fhir_record_table_provider_id_user_id` ON `encrypted_fhir_record_table` (`provider_id`, `user_id`)");
        // Seven tables reference identifier with ON DELETE CASCADE: connection_table,
        // data_proxy_for_fhir_record_table, read_data_group_update_event_table, data_proxy_for_vc,
        // cloud_connection_table, data_proxy_for_mhealth_record_table and data_proxy_for_shl.
        // Deleting one group removes all their rows, and through connection_table, the
        // notification subscriptions too. data_proxy_for_unreadable_fhir_record_table,
        // data_group_sync_log_table, encrypted_shl_table and authorization_response_code_table
        // hold data group ids without a foreign key, so their rows stay.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_data_group_table` (`identifier` TEXT NOT NULL, `is_root` INTEGER NOT NULL, `public_key` BLOB NOT NULL, `date_added` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `fetched_before` INTEGER, `fetched_after` INTEGER, `record_date_before` INTEGER, `record_date_after` INTEGER, `provider_ids` TEXT, `record_ids` TEXT, `state` TEXT NOT NULL, `has_access_to_unreadable_data` INTEGER NOT NULL, `allowed_scopes` TEXT, `updated_at` INTEGER NOT NULL, `record_types` TEXT, PRIMARY KEY(`identifier`))");
        // No table references this one, and it has no link to read_data_group_table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `write_data_group_table` (`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `date_added` INTEGER NOT NULL, `record_types` TEXT, PRIMARY KEY(`identifier`))");
        // name is unique, so two rows cannot share a name even though each has its own identifier.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_write_data_group_table_name` ON `write_data_group_table` (`name`)");
        // validation_errors and insertion_errors are NOT NULL with DEFAULT '[]', so an INSERT that
        // leaves them out stores the text [] instead of failing, and onValidateSchema expects
        // those same defaults. resource_id_from_provider is nullable here, unlike in
        // encrypted_fhir_record_table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_unreadable_fhir_record_table` (`identifier` TEXT NOT NULL, `source_data_group_id` TEXT NOT NULL, `resource_id_from_provider` TEXT, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `fhir_version` TEXT NOT NULL, `fhir_resource_type_string` TEXT NOT NULL, `fetched_time` INTEGER NOT NULL, `encrypted_data` BLOB NOT NULL, `digest` BLOB NOT NULL, `reason` BLOB NOT NULL, `validation_errors` TEXT NOT NULL DEFAULT '[]', `insertion_errors` TEXT NOT NULL DEFAULT '[]', `is_contained` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // Unlike the readable proxy table, data_group_id has no foreign key, so deleting a read
        // data group leaves these rows in place. Only deleting the unreadable record cascades
        // here. Besides the key pair, a row holds just encrypted_dek and record_digest.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_unreadable_fhir_record_table` (`data_group_id` TEXT NOT NULL, `record_id` TEXT NOT NULL, `encrypted_dek` BLOB NOT NULL, `record_digest` BLOB NOT NULL, PRIMARY KEY(`data_group_id`, `record_id`), FOREIGN KEY(`record_id`) REFERENCES `encrypted_unreadable_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_unreadable_fhir_record_table_data_group_id` ON `data_proxy_for_unreadable_fhir_record_table` (`data_group_id`)");
        // record_id is the second primary key column, so without this index a lookup by record_id
        // alone, or the cascade from encrypted_unreadable_fhir_record_table, would scan the table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_unreadable_fhir_record_table_record_id` ON `data_proxy_for_unreadable_fhir_record_table` (`record_id`)");
        // The three nullable *_record_identifiers columns are single TEXT values. The schema ties
        // none of them to a record table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `convert_unreadable_data_log` (`identifier` TEXT NOT NULL, `user_id` TEXT NOT NULL, `conversion_time` INTEGER NOT NULL, `status` TEXT NOT NULL, `converted_unreadable_record_identifiers` TEXT, `converted_record_identifiers` TEXT, `unconverted_record_identifiers` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        // Each response points at exactly one request. The index on request_identifier below
        // serves lookups of a request's responses and the RESTRICT check made when a request is
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_query_response_log_table` (`identifier` TEXT NOT NULL, `request_identifier` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`request_identifier`) REFERENCES `data_query_request_log_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_query_response_log_table_request_identifier` ON `data_query_response_log_table` (`request_identifier`)");
        // migration_key_name is indexed but not unique, so the same key can be logged more than
        // once with different migration_run_at values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_migration_log` (`identifier` TEXT NOT NULL, `migration_key_name` TEXT NOT NULL, `migration_run_at` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_migration_log_migration_key_name` ON `data_migration_log` (`migration_key_name`)");
        // The index on attempt_date serves range and ordering queries over attempt times.
        // lock_method is TEXT and did_succeed is a NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `screen_lock_attempt_table` (`identifier` TEXT NOT NULL, `attempt_date` INTEGER NOT NULL, `lock_method` TEXT NOT NULL, `did_succeed` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_screen_lock_attempt_table_attempt_date` ON `screen_lock_attempt_table` (`attempt_date`)");
        // The root of the sync tables. data_sync_fetch_status_table and
        // encrypted_data_sync_cache_table both reference identifier with ON DELETE RESTRICT, so a
        // status row can be deleted only after all its fetch-status and cache rows are gone.
        // encrypted_keyset_handle is a NOT NULL BLOB, and provider_id and user_id have no foreign
        // keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_sync_status_table` (`identifier` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `last_sync_time` INTEGER, `state` TEXT NOT NULL, `encrypted_keyset_handle` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        // Three separate single-column indexes, on provider_id, user_id and state.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_status_table_provider_id` ON `data_sync_status_table` (`provider_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_status_table_user_id` ON `data_sync_status_table` (`user_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_status_table_state` ON `data_sync_status_table` (`state`)");
        // The child of data_sync_status_table and the parent of encrypted_data_sync_cache_table,
        // both links with ON DELETE RESTRICT. next_page_url is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_sync_fetch_status_table` (`identifier` TEXT NOT NULL, `data_sync_status_identifier` TEXT NOT NULL, `data_type` TEXT NOT NULL, `next_page_url` TEXT, `start_time` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `state` TEXT NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`data_sync_status_identifier`) REFERENCES `data_sync_status_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_fetch_status_table_data_sync_status_identifier` ON `data_sync_fetch_status_table` (`data_sync_status_identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_fetch_status_table_data_type` ON `data_sync_fetch_status_table` (`data_type`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_sync_fetch_status_table_state` ON `data_sync_fetch_status_table` (`state`)");
        // Points at both its fetch-status row and a status row. The schema does not require
        // data_sync_status_identifier to equal the one on the referenced fetch-status row, so
        // keeping the two consistent is up to whoever writes them. record_identifier is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_data_sync_cache_table` (`identifier` TEXT NOT NULL, `data_sync_fetch_status_identifier` TEXT NOT NULL, `digest` BLOB NOT NULL, `data_type` TEXT NOT NULL, `data_sync_status_identifier` TEXT NOT NULL, `encrypted_data` BLOB NOT NULL, `fhir_version` TEXT NOT NULL, `fetch_time` INTEGER NOT NULL, `record_identifier` TEXT, `state` TEXT NOT NULL, `is_contained` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`data_sync_status_identifier`) REFERENCES `data_sync_status_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`data_sync_fetch_status_identifier`) REFERENCES `data_sync_fetch_status_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_data_sync_cache_table_data_sync_fetch_status_identifier` ON `encrypted_data_sync_cache_table` (`data_sync_fetch_status_identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_data_sync_cache_table_data_sync_status_identifier` ON `encrypted_data_sync_cache_table` (`data_sync_status_identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_data_sync_cache_table_state` ON `encrypted_data_sync_cache_table` (`state`)");
        // The only table with INTEGER PRIMARY KEY AUTOINCREMENT. SQLite assigns identifier on
        // insert, never reuses a value, and records the highest one in sqlite_sequence.
        // response_identifier references data_query_response_log_table with ON DELETE RESTRICT.
        // record_identifier has no foreign key, only the index below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_query_returned_record_log_table` (`identifier` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `response_identifier` TEXT NOT NULL, `record_identifier` TEXT NOT NULL, FOREIGN KEY(`response_identifier`) REFERENCES `data_query_response_log_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_query_returned_record_log_table_response_identifier` ON `data_query_returned_record_log_table` (`response_identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_query_returned_record_log_table_record_identifier` ON `data_query_returned_record_log_table` (`record_identifier`)");
        // The unique index on app_id below allows one metadata row per app. icon is a NOT NULL
        // BLOB.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `client_application_metadata_table` (`identifier` TEXT NOT NULL, `app_id` TEXT NOT NULL, `icon` BLOB NOT NULL, `app_name` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_client_application_metadata_table_app_id` ON `client_application_metadata_table` (`app_id`)");
        // read_data_group_id is indexed but has no foreign key, so these rows outlive the data
        // group they name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_group_sync_log_table` (`identifier` TEXT NOT NULL, `user_id` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `read_data_group_id` TEXT NOT NULL, `did_succeed` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_group_sync_log_table_read_data_group_id` ON `data_group_sync_log_table` (`read_data_group_id`)");
        // One row per (record_id, hash_value) pair, and deleting the record cascades here. The two
        // indexes below let lookups go either way: from a record to its hashes, or from a hash to
        // the records that carry it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_fhir_record_hashed_code_table` (`record_id` TEXT NOT NULL, `hash_value` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`record_id`, `hash_value`), FOREIGN KEY(`record_id`) REFERENCES `encrypted_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_fhir_record_hashed_code_table_record_id` ON `encrypted_fhir_record_hashed_code_table` (`record_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_fhir_record_hashed_code_table_hash_value` ON `encrypted_fhir_record_hashed_code_table` (`hash_value`)");
        // Cascades from read_data_group_table, so a group's update events go with it. record_id
        // has neither a foreign key nor an index. update_type is a NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_data_group_update_event_table` (`identifier` TEXT NOT NULL, `record_id` TEXT NOT NULL, `read_data_group_id` TEXT NOT NULL, `create_date` INTEGER NOT NULL, `update_type` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`read_data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_read_data_group_update_event_table_read_data_group_id` ON `read_data_group_update_event_table` (`read_data_group_id`)");
        // Cascades from connection_table, so deleting a connection, directly or through its read
        // data group, removes its subscriptions.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `interapp_notification_subscription_table` (`identifier` TEXT NOT NULL, `connection_id` TEXT NOT NULL, `notification_type` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`connection_id`) REFERENCES `connection_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_interapp_notification_subscription_table_connection_id` ON `interapp_notification_subscription_table` (`connection_id`)");
        // Unique on (connection_id, notification_type), so a connection holds at most one
        // subscription per notification type. Both this index and the plain one above are part of
        // the expected schema.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_interapp_notification_subscription_table_connection_id_notification_type` ON `interapp_notification_subscription_table` (`connection_id`, `notification_type`)");
        // The primary key is short_identifier; there is no identifier column. The unique index on
        // user_identifier allows at most one row per user, and deleting that user cascades it
        // away. All five *_key columns are NOT NULL TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ch_did_table` (`short_identifier` TEXT NOT NULL, `long_identifier` TEXT NOT NULL, `user_identifier` TEXT NOT NULL, `ec_encryption_key` TEXT NOT NULL, `rsa_encryption_key` TEXT NOT NULL, `signing_key` TEXT NOT NULL, `update_key` TEXT NOT NULL, `recovery_key` TEXT NOT NULL, PRIMARY KEY(`short_identifier`), FOREIGN KEY(`user_identifier`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ch_did_table_user_identifier` ON `ch_did_table` (`user_identifier`)");
        // sub_did_short_identifier and iss_did_short_identifier have no foreign key to
        // ch_did_table, so no DID row needs to exist for them. Deleting the user cascades here,
        // and deleting a row here cascades to encrypted_verifiable_credential_type_table and
        // data_proxy_for_vc.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_verifiable_credential_table` (`identifier` TEXT NOT NULL, `sub_did_short_identifier` TEXT, `iss_did_short_identifier` TEXT NOT NULL, `source_data_group_id` TEXT, `provider_id` TEXT, `user_id` TEXT NOT NULL, `fetched_time` INTEGER NOT NULL, `issued_time` INTEGER NOT NULL, `encrypted_vc_jwt` BLOB NOT NULL, `digest` BLOB NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_verifiable_credential_table_user_id` ON `encrypted_verifiable_credential_table` (`user_id`)");
        // The composite key (vc_id, type) lets one credential carry several types, each once.
        // There is no separate index because vc_id leads the primary key, and the cascade from the
        // credential table can search on it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_verifiable_credential_type_table` (`vc_id` TEXT NOT NULL, `type` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`vc_id`, `type`), FOREIGN KEY(`vc_id`) REFERENCES `encrypted_verifiable_credential_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Three cascading parents: the read data group, the credential and the user. Removing any
        // one of them removes the link row. provider_id is nullable here, as it is on the
        // credential table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_vc` (`data_group_id` TEXT NOT NULL, `vc_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `provider_id` TEXT, `user_id` TEXT NOT NULL, `fetched_time` INTEGER NOT NULL, `encrypted_dek` BLOB NOT NULL, `vc_digest` BLOB NOT NULL, PRIMARY KEY(`data_group_id`, `vc_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`vc_id`) REFERENCES `encrypted_verifiable_credential_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_vc_user_id` ON `data_proxy_for_vc` (`user_id`)");
        // Cascades from user_table. cloud_connection_table.cloud_authorization_consent references
        // identifier with ON DELETE RESTRICT, so a consent row cannot be deleted while a
        // connection uses it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_authorization_consent_table` (`identifier` TEXT NOT NULL, `partner_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `partner_deeplink_jwt` TEXT NOT NULL, `consented` INTEGER NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This index is on identifier, which is already the primary key. onValidateSchema lists
        // it, so this statement and that block have to change together.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cloud_authorization_consent_table_identifier` ON `cloud_authorization_consent_table` (`identifier`)");
        // state is INTEGER NOT NULL DEFAULT 0, and validation expects the default as the text 0.
        // Deleting the read data group or the user cascades here, but deleting the referenced
        // consent is refused while this row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_connection_table` (`identifier` TEXT NOT NULL, `partner_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `read_data_group_id` TEXT NOT NULL, `cloud_authorization_consent` TEXT NOT NULL, `partner_public_encryption_key` BLOB NOT NULL, `create_date` INTEGER NOT NULL, `state` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`identifier`), FOREIGN KEY(`read_data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`cloud_authorization_consent`) REFERENCES `cloud_authorization_consent_table`(`identifier`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        // partner_id and user_id form a unique pair, so a partner has at most one cloud connection
        // per user.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cloud_connection_table_partner_id_user_id` ON `cloud_connection_table` (`partner_id`, `user_id`)");
        // Unique over provider_id, user_id, resource_id_from_provider and mhealth_data_type, so a
        // provider's resource of one type is stored once per user. Unlike the FHIR record table,
        // identifier is not part of this unique index, so it does reject such duplicates.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_mhealth_record_table` (`identifier` TEXT NOT NULL, `source_data_group_id` TEXT NOT NULL, `resource_id_from_provider` TEXT NOT NULL, `provider_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `mhealth_data_type` INTEGER NOT NULL, `fetched_time` INTEGER NOT NULL, `summary_epoch_day` INTEGER, `encrypted_original_data` BLOB NOT NULL, `encrypted_open_m_health_converted_json` BLOB NOT NULL, `digest` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_encrypted_mhealth_record_table_provider_id_user_id_resource_id_from_provider_mhealth_data_type` ON `encrypted_mhealth_record_table` (`provider_id`, `user_id`, `resource_id_from_provider`, `mhealth_data_type`)");
        // Covers provider_id with user_id, the same leading pair as the unique index above.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_mhealth_record_table_provider_id_user_id` ON `encrypted_mhealth_record_table` (`provider_id`, `user_id`)");
        // Follows the same link pattern as the FHIR proxy table, with both keys cascading, but
        // keeps only data_group_source_id and encrypted_dek besides the keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_mhealth_record_table` (`data_group_id` TEXT NOT NULL, `record_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `encrypted_dek` BLOB NOT NULL, PRIMARY KEY(`data_group_id`, `record_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`record_id`) REFERENCES `encrypted_mhealth_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on the primary key columns in reverse order, giving lookups and the record
        // cascade an index that starts with record_id.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_proxy_for_mhealth_record_table_record_id_data_group_id` ON `data_proxy_for_mhealth_record_table` (`record_id`, `data_group_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_mhealth_record_table_data_group_id` ON `data_proxy_for_mhealth_record_table` (`data_group_id`)");
        // The primary key is (data_provider_id, user_id), the reverse of the column order, which
        // is why validation gives data_provider_id key position 1 and user_id position 2. Cascades
        // from both data_provider_table and user_table, so one row exists at most per provider and
        // user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_full_successful_data_sync_date_table` (`user_id` TEXT NOT NULL, `data_provider_id` TEXT NOT NULL, `sync_date` INTEGER NOT NULL, PRIMARY KEY(`data_provider_id`, `user_id`), FOREIGN KEY(`data_provider_id`) REFERENCES `data_provider_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Only provenance_record_identifier cascades from encrypted_fhir_record_table.
        // target_record_identifier has no foreign key, so deleting the target record leaves these
        // rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `provenance_association_record` (`target_record_identifier` TEXT NOT NULL, `provenance_record_identifier` TEXT NOT NULL, PRIMARY KEY(`target_record_identifier`, `provenance_record_identifier`), FOREIGN KEY(`provenance_record_identifier`) REFERENCES `encrypted_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // target_record_identifier leads the primary key as well; this named index is part of the
        // expected schema all the same.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_provenance_association_record_target_record_identifier` ON `provenance_association_record` (`target_record_identifier`)");
        // The counterpart for unreadable records: only provenance_unreadable_record_identifier
        // cascades, from encrypted_unreadable_fhir_record_table, and target_record_identifier is
        // unchecked.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `provenance_unreadable_association_record` (`target_record_identifier` TEXT NOT NULL, `provenance_unreadable_record_identifier` TEXT NOT NULL, PRIMARY KEY(`target_record_identifier`, `provenance_unreadable_record_identifier`), FOREIGN KEY(`provenance_unreadable_record_identifier`) REFERENCES `encrypted_unreadable_fhir_record_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_provenance_unreadable_association_record_target_record_identifier` ON `provenance_unreadable_association_record` (`target_record_identifier`)");
        // The primary key (log_identifier, user_id) and the unique index on (user_id,
        // log_identifier) cover the same pair in two orders, and the index gives lookups by
        // user_id a leading column. Cascades from user_table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timeline_log_table` (`log_identifier` TEXT NOT NULL, `user_id` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`log_identifier`, `user_id`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_timeline_log_table_user_id_log_identifier` ON `timeline_log_table` (`user_id`, `log_identifier`)");
        // issuer_sync_log, site_sync_log and vaccine_sync_log_table share the sync log layout, and
        // only the name of the nullable identifiers column differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `issuer_sync_log` (`identifier` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `status` TEXT NOT NULL, `issuer_identifiers` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `site_sync_log` (`identifier` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `status` TEXT NOT NULL, `site_identifiers` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vaccine_sync_log_table` (`identifier` TEXT NOT NULL, `sync_time` INTEGER NOT NULL, `status` TEXT NOT NULL, `vaccine_identifiers` TEXT, `failure_message` TEXT, PRIMARY KEY(`identifier`))");
        // requested_vc_types and client_application_validation are NOT NULL, while
        // shared_vc_record_ids and shared_shl_record_ids are nullable TEXT. The table has no
        // foreign keys or indexes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `single_authorization_launch_request_table` (`identifier` TEXT NOT NULL, `app_id` TEXT NOT NULL, `requested_vc_types` TEXT NOT NULL, `client_application_validation` TEXT NOT NULL, `encryption_public_key_bytes` BLOB NOT NULL, `expiration` INTEGER NOT NULL, `state` TEXT NOT NULL, `shared_vc_record_ids` TEXT, `shared_shl_record_ids` TEXT, PRIMARY KEY(`identifier`))");
        // Rows are keyed by identifier, but the unique index below also allows each (system, code)
        // pair only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `client_application_registry_fhir_code_entry_table` (`identifier` TEXT NOT NULL, `system` TEXT NOT NULL, `code` TEXT NOT NULL, `description` TEXT, `create_date` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_client_application_registry_fhir_code_entry_table_system_code` ON `client_application_registry_fhir_code_entry_table` (`system`, `code`)");
        // provider_ids and search_metadata are NOT NULL TEXT, and provider_ids has no link to
        // data_provider_table. This table uses snake_case logo_uri, unlike the logoUri column of
        // data_provider_table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `site_table` (`identifier` TEXT NOT NULL, `provider_ids` TEXT NOT NULL, `created_date` INTEGER NOT NULL, `modified_date` INTEGER NOT NULL, `logo_uri` TEXT, `thumbnail_logo_uri` TEXT, `top_line` TEXT NOT NULL, `middle_line` TEXT, `bottom_line` TEXT, `search_metadata` TEXT NOT NULL, `authentication_allowed` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // The parent of issuer_identity_table with ON DELETE CASCADE, so deleting an issuer
        // removes its identity rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `issuer_table` (`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `created_date` INTEGER NOT NULL, `modified_date` INTEGER NOT NULL, `logo_uri` TEXT, `thumbnail_logo_uri` TEXT, `active` INTEGER NOT NULL, PRIMARY KEY(`identifier`))");
        // The column named issuer_identity is the foreign key to issuer_table.identifier, while
        // the row's own key is identifier. Many identity rows may point at one issuer, so the
        // index below is not unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `issuer_identity_table` (`identifier` TEXT NOT NULL, `issuer_identity` TEXT NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`issuer_identity`) REFERENCES `issuer_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_issuer_identity_table_issuer_identity` ON `issuer_identity_table` (`issuer_identity`)");
        // The key (data_provider_identifier, user_id) allows one row per provider per user.
        // data_provider_identifier has no foreign key to data_provider_table; only user_id
        // cascades.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_provider_migration_table` (`data_provider_identifier` TEXT NOT NULL, `user_id` TEXT NOT NULL, `previous_fhir_version` TEXT NOT NULL, `new_fhir_version` TEXT NOT NULL, `create_date` INTEGER NOT NULL, PRIMARY KEY(`data_provider_identifier`, `user_id`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on the key columns in reverse order, so lookups by user_id have a leading column.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_provider_migration_table_user_id_data_provider_identifier` ON `data_provider_migration_table` (`user_id`, `data_provider_identifier`)");
        // cvx_code is INTEGER NOT NULL but neither unique nor indexed, so two rows may carry the
        // same code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `vaccine_table` (`identifier` TEXT NOT NULL, `cvx_code` INTEGER NOT NULL, `manufacturer` TEXT, `group_name` TEXT, `short_description` TEXT, `commonhealth_description` TEXT, PRIMARY KEY(`identifier`))");
        // The key (user_id, consented_at) keeps every consent time for a user, not only the latest
        // one. Two consents with an identical consented_at for the same user collide on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `privacy_policy_consent_table` (`user_id` TEXT NOT NULL, `consented_at` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `consented_at`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_privacy_policy_consent_table_user_id` ON `privacy_policy_consent_table` (`user_id`)");
        // data_group_id is NOT NULL but has no foreign key, and only user_id cascades. Deleting a
        // row here cascades to data_proxy_for_shl.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encrypted_shl_table` (`identifier` TEXT NOT NULL, `data_group_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `issued_time` INTEGER NOT NULL, `fetched_time` INTEGER NOT NULL, `encrypted_shl_data` BLOB NOT NULL, `digest` BLOB NOT NULL, PRIMARY KEY(`identifier`), FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_encrypted_shl_table_user_id` ON `encrypted_shl_table` (`user_id`)");
        // Three cascading parents, as in data_proxy_for_vc: the read data group, the SHL row and
        // the user. shl_type is NOT NULL TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_proxy_for_shl` (`data_group_id` TEXT NOT NULL, `shl_id` TEXT NOT NULL, `data_group_source_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `issued_time` INTEGER NOT NULL, `encrypted_dek` BLOB NOT NULL, `shl_digest` BLOB NOT NULL, `shl_type` TEXT NOT NULL, PRIMARY KEY(`data_group_id`, `shl_id`), FOREIGN KEY(`data_group_id`) REFERENCES `read_data_group_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`shl_id`) REFERENCES `encrypted_shl_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `user_table`(`identifier`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_proxy_for_shl_user_id` ON `data_proxy_for_shl` (`user_id`)");
        // Room's bookkeeping table. dropAllTables does not drop it, createInvalidationTracker does
        // not list it, and clearAllTables does not empty it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps the identity hash in the row with its fixed id 42. Because of INSERT OR
        // REPLACE, running createAllTables again after a destructive migration overwrites that row
        // instead of failing on the existing key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '093243d2d6e00280a6cf1d0d7a80b97a')");
      }

      // RoomOpenHelper uses this on the destructive path before createAllTables rebuilds the
      // schema. Dropping a table removes its indexes too, so none are dropped one by one.
      // room_master_table stays, and createAllTables then overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each DROP uses IF EXISTS, so a table missing from an older file is skipped instead of
        // stopping the rebuild.
        _db.execSQL("DROP TABLE IF EXISTS `user_table`");
        _db.execSQL("DROP TABLE IF EXISTS `screen_lock_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_provider_auth_state_database_reference_table`");
        _db.execSQL("DROP TABLE IF EXISTS `providers_sync_log`");
        _db.execSQL("DROP TABLE IF EXISTS `data_provider_table`");
        _db.execSQL("DROP TABLE IF EXISTS `key_value_store_table`");
        _db.execSQL("DROP TABLE IF EXISTS `authorization_launch_request_table`");
        _db.execSQL("DROP TABLE IF EXISTS `authorization_consent_table`");
        _db.execSQL("DROP TABLE IF EXISTS `authorization_response_code_table`");
        _db.execSQL("DROP TABLE IF EXISTS `connection_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_query_request_log_table`");
        _db.execSQL("DROP TABLE IF EXISTS `client_application_table`");
        _db.execSQL("DROP TABLE IF EXISTS `client_applications_sync_log`");
        _db.execSQL("DROP TABLE IF EXISTS `provider_auth_log`");
        _db.execSQL("DROP TABLE IF EXISTS `data_proxy_for_fhir_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_fhir_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `read_data_group_table`");
        _db.execSQL("DROP TABLE IF EXISTS `write_data_group_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_unreadable_fhir_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_proxy_for_unreadable_fhir_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `convert_unreadable_data_log`");
        _db.execSQL("DROP TABLE IF EXISTS `data_query_response_log_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_migration_log`");
        _db.execSQL("DROP TABLE IF EXISTS `screen_lock_attempt_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_sync_status_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_sync_fetch_status_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_data_sync_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_query_returned_record_log_table`");
        _db.execSQL("DROP TABLE IF EXISTS `client_application_metadata_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_group_sync_log_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_fhir_record_hashed_code_table`");
        _db.execSQL("DROP TABLE IF EXISTS `read_data_group_update_event_table`");
        _db.execSQL("DROP TABLE IF EXISTS `interapp_notification_subscription_table`");
        _db.execSQL("DROP TABLE IF EXISTS `ch_did_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_verifiable_credential_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_verifiable_credential_type_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_proxy_for_vc`");
        _db.execSQL("DROP TABLE IF EXISTS `cloud_authorization_consent_table`");
        _db.execSQL("DROP TABLE IF EXISTS `cloud_connection_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_mhealth_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_proxy_for_mhealth_record_table`");
        _db.execSQL("DROP TABLE IF EXISTS `last_full_successful_data_sync_date_table`");
        _db.execSQL("DROP TABLE IF EXISTS `provenance_association_record`");
        _db.execSQL("DROP TABLE IF EXISTS `provenance_unreadable_association_record`");
        _db.execSQL("DROP TABLE IF EXISTS `timeline_log_table`");
        _db.execSQL("DROP TABLE IF EXISTS `issuer_sync_log`");
        _db.execSQL("DROP TABLE IF EXISTS `site_sync_log`");
        _db.execSQL("DROP TABLE IF EXISTS `vaccine_sync_log_table`");
        _db.execSQL("DROP TABLE IF EXISTS `single_authorization_launch_request_table`");
        _db.execSQL("DROP TABLE IF EXISTS `client_application_registry_fhir_code_entry_table`");
        _db.execSQL("DROP TABLE IF EXISTS `site_table`");
        _db.execSQL("DROP TABLE IF EXISTS `issuer_table`");
        _db.execSQL("DROP TABLE IF EXISTS `issuer_identity_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_provider_migration_table`");
        _db.execSQL("DROP TABLE IF EXISTS `vaccine_table`");
        _db.execSQL("DROP TABLE IF EXISTS `privacy_policy_consent_table`");
        _db.execSQL("DROP TABLE IF EXISTS `encrypted_shl_table`");
        _db.execSQL("DROP TABLE IF EXISTS `data_proxy_for_shl`");
        // mCallbacks may be null when the builder registered no callbacks. The callbacks are told
        // only after every drop, so they see the old schema already gone.
        if (mCallbacks != null) {
          // The size is read once and the list is indexed directly, which avoids creating an
          // iterator on each call.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper calls this after createAllTables has built the schema in a new file, so
      // builder callbacks here can insert seed rows into tables that exist.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened connection in RoomDatabase's field first, so anything the callbacks
        // below reach through this database object sees it as open.
        mDatabase = _db;
        // Android's SQLite connections start with foreign key enforcement off, and the setting
        // lives on the connection, not in the file. Without this line every FOREIGN KEY clause in
        // createAllTables, with all its CASCADE and RESTRICT actions, would be ignored, so it has
        // to run on every open.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the temporary change-tracking state the invalidation tracker needs on this
        // connection. Observers of the tables listed in createInvalidationTracker depend on it.
        internalInitInvalidationTracker(_db);
        // Builder onOpen callbacks run last, after foreign keys are on and change tracking is
        // ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // RoomOpenHelper calls this before running migrations.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the FTS content sync triggers Room creates, which it names with a fixed prefix,
        // so migrations can change tables freely. onPostMigrate would recreate such triggers for
        // FTS tables; this schema defines none, and the shadow table map in
        // createInvalidationTracker is empty to match.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Runs after the migrations and a successful onValidateSchema. With no FTS tables there are
      // no triggers to restore, so it does nothing.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the tables one by one in a fixed order against what is in the file and returns at
      // the first mismatch, so the error names only that table. RoomOpenHelper calls it after
      // migrations and turns an invalid result into an IllegalStateException, so a migration that
      // leaves any column, key or index different keeps the database from opening.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity is the column count, 9 here, and only sizes the map. Each TableInfo.Column
        // gives the name, the declared type, the NOT NULL flag, the position in the primary key (0
        // for none, 1 for the first key column, 2 for the second), the default as SQL text or
        // null, and that the expectation comes from an entity rather than from the file.
        final HashMap<String, TableInfo.Column> _columnsUserTable = new HashMap<String, TableInfo.Column>(9);
        _columnsUserTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("given_name", new TableInfo.Column("given_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("family_name", new TableInfo.Column("family_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("date_of_birth", new TableInfo.Column("date_of_birth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("is_primary", new TableInfo.Column("is_primary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTable.put("is_current", new TableInfo.Column("is_current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty set is still compared. A foreign key or index found in the file but not
        // expected here makes the tables unequal, since the sets are compared as wholes.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserTable = new TableInfo("user_table", _columnsUserTable, _foreignKeysUserTable, _indicesUserTable);
        final TableInfo _existingUserTable = TableInfo.read(_db, "user_table");
        // TableInfo.equals compares the name, the column map, the foreign keys and the indices.
        // Column.equals compares type affinity rather than the exact type text, nullability, the
        // primary key position on API 20 and up (only whether the column is a key on older
        // versions), and the default whenever the expected column has one.
        if (!_infoUserTable.equals(_existingUserTable)) {
          // The message gives the table, then in parentheses the entity class it comes from, then
          // both TableInfo values printed in full, which is usually enough to spot the one column,
          // key or index that differs.
          return new RoomOpenHelper.ValidationResult(false, "user_table(org.bralaren.android.phr.data.user.User).\n"
                  + " Expected:\n" + _infoUserTable + "\n"
                  + " Found:\n" + _existingUserTable);
        }
        // Only the biometric keyset and its IV are expected with notNull false. Making either NOT
        // NULL in createAllTables without changing it here makes the next migration fail
        // validation.
        final HashMap<String, TableInfo.Column> _columnsScreenLockTable = new HashMap<String, TableInfo.Column>(10);
        _columnsScreenLockTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("salt", new TableInfo.Column("salt", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("test_data", new TableInfo.Column("test_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("encrypted_test_data", new TableInfo.Column("encrypted_test_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("test_data_iv", new TableInfo.Column("test_data_iv", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("tink_encrypted_keyset_handle_for_passcode", new TableInfo.Column("tink_encrypted_keyset_handle_for_passcode", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("tink_keyset_handle_iv_for_passcode", new TableInfo.Column("tink_keyset_handle_iv_for_passcode", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("tink_encrypted_keyset_handle_for_biometric", new TableInfo.Column("tink_encrypted_keyset_handle_for_biometric", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("tink_keyset_handle_iv_for_biometric", new TableInfo.Column("tink_keyset_handle_iv_for_biometric", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockTable.put("tink_encrypted_test_data", new TableInfo.Column("tink_encrypted_test_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScreenLockTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScreenLockTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScreenLockTable = new TableInfo("screen_lock_table", _columnsScreenLockTable, _foreignKeysScreenLockTable, _indicesScreenLockTable);
        final TableInfo _existingScreenLockTable = TableInfo.read(_db, "screen_lock_table");
        if (!_infoScreenLockTable.equals(_existingScreenLockTable)) {
          return new RoomOpenHelper.ValidationResult(false, "screen_lock_table(org.bralaren.android.phr.data.screenlock.ScreenLock).\n"
                  + " Expected:\n" + _infoScreenLockTable + "\n"
                  + " Found:\n" + _existingScreenLockTable);
        }
        // The variable names say SmartDataProviderAuthState, but the table checked is
        // data_provider_auth_state_database_reference_table, and the message names the entity
        // SMARTDataProviderAuthStateDatabaseReference.
        final HashMap<String, TableInfo.Column> _columnsSmartDataProviderAuthStateTable = new HashMap<String, TableInfo.Column>(6);
        _columnsSmartDataProviderAuthStateTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartDataProviderAuthStateTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartDataProviderAuthStateTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartDataProviderAuthStateTable.put("enc_auth_state_blob", new TableInfo.Column("enc_auth_state_blob", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartDataProviderAuthStateTable.put("patient_id", new TableInfo.Column("patient_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartDataProviderAuthStateTable.put("connected_did_short_identifier", new TableInfo.Column("connected_did_short_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartDataProviderAuthStateTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartDataProviderAuthStateTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmartDataProviderAuthStateTable = new TableInfo("data_provider_auth_state_database_reference_table", _columnsSmartDataProviderAuthStateTable, _foreignKeysSmartDataProviderAuthStateTable, _indicesSmartDataProviderAuthStateTable);
        final TableInfo _existingSmartDataProviderAuthStateTable = TableInfo.read(_db, "data_provider_auth_state_database_reference_table");
        if (!_infoSmartDataProviderAuthStateTable.equals(_existingSmartDataProviderAuthStateTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_provider_auth_state_database_reference_table(org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthStateDatabaseReference).\n"
                  + " Expected:\n" + _infoSmartDataProviderAuthStateTable + "\n"
                  + " Found:\n" + _existingSmartDataProviderAuthStateTable);
        }
        // No foreign keys or indices are expected, matching the DDL. identifier alone has key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsProvidersSyncLog = new HashMap<String, TableInfo.Column>(5);
        _columnsProvidersSyncLog.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersSyncLog.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersSyncLog.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersSyncLog.put("provider_identifiers", new TableInfo.Column("provider_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvidersSyncLog.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvidersSyncLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProvidersSyncLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProvidersSyncLog = new TableInfo("providers_sync_log", _columnsProvidersSyncLog, _foreignKeysProvidersSyncLog, _indicesProvidersSyncLog);
        final TableInfo _existingProvidersSyncLog = TableInfo.read(_db, "providers_sync_log");
        if (!_infoProvidersSyncLog.equals(_existingProvidersSyncLog)) {
          return new RoomOpenHelper.ValidationResult(false, "providers_sync_log(org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLog).\n"
                  + " Expected:\n" + _infoProvidersSyncLog + "\n"
                  + " Found:\n" + _existingProvidersSyncLog);
        }
        // 25 columns. logoUri is the map key and the column name, so a migration that renamed it
        // to logo_uri would fail here, since the column maps would no longer match.
        final HashMap<String, TableInfo.Column> _columnsDataProviderTable = new HashMap<String, TableInfo.Column>(25);
        _columnsDataProviderTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("logoUri", new TableInfo.Column("logoUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("base_uri", new TableInfo.Column("base_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("scope", new TableInfo.Column("scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("provider_type", new TableInfo.Column("provider_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("privacy_policy_uri", new TableInfo.Column("privacy_policy_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("consent_message", new TableInfo.Column("consent_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("disclaimer_title", new TableInfo.Column("disclaimer_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("disclaimer_text", new TableInfo.Column("disclaimer_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("modified_date", new TableInfo.Column("modified_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("authentication_allowed", new TableInfo.Column("authentication_allowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("deactivated", new TableInfo.Column("deactivated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("clear_data", new TableInfo.Column("clear_data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("invalidate_before_date", new TableInfo.Column("invalidate_before_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("clear_data_before_date", new TableInfo.Column("clear_data_before_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("enforce_cert_pinning", new TableInfo.Column("enforce_cert_pinning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("cert_pins", new TableInfo.Column("cert_pins", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("is_public_client", new TableInfo.Column("is_public_client", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("min_active_allowed_refresh_interval_seconds", new TableInfo.Column("min_active_allowed_refresh_interval_seconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderTable.put("min_passive_allowed_refresh_interval_seconds", new TableInfo.Column("min_passive_allowed_refresh_interval_seconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProviderTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataProviderTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataProviderTable = new TableInfo("data_provider_table", _columnsDataProviderTable, _foreignKeysDataProviderTable, _indicesDataProviderTable);
        final TableInfo _existingDataProviderTable = TableInfo.read(_db, "data_provider_table");
        if (!_infoDataProviderTable.equals(_existingDataProviderTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_provider_table(org.bralaren.android.phr.data.dataprovider.DataProvider).\n"
                  + " Expected:\n" + _infoDataProviderTable + "\n"
                  + " Found:\n" + _existingDataProviderTable);
        }
        // The key positions follow PRIMARY KEY(name, namespace): 1 for name, 2 for namespace.
        // Swapping the order in the DDL without swapping the positions here fails on API 20 and
        // up.
        final HashMap<String, TableInfo.Column> _columnsKeyValueStoreTable = new HashMap<String, TableInfo.Column>(3);
        _columnsKeyValueStoreTable.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKeyValueStoreTable.put("namespace", new TableInfo.Column("namespace", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKeyValueStoreTable.put("value", new TableInfo.Column("value", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyValueStoreTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyValueStoreTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeyValueStoreTable = new TableInfo("key_value_store_table", _columnsKeyValueStoreTable, _foreignKeysKeyValueStoreTable, _indicesKeyValueStoreTable);
        final TableInfo _existingKeyValueStoreTable = TableInfo.read(_db, "key_value_store_table");
        if (!_infoKeyValueStoreTable.equals(_existingKeyValueStoreTable)) {
          return new RoomOpenHelper.ValidationResult(false, "key_value_store_table(org.bralaren.android.common.keyvaluestore.room.KeyValueEntry).\n"
                  + " Expected:\n" + _infoKeyValueStoreTable + "\n"
                  + " Found:\n" + _existingKeyValueStoreTable);
        }
        // 14 columns. connection_id is the only one expected with notNull false.
        final HashMap<String, TableInfo.Column> _columnsAuthorizationLaunchRequestTable = new HashMap<String, TableInfo.Column>(14);
        _columnsAuthorizationLaunchRequestTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("redirect_uri", new TableInfo.Column("redirect_uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("requested_scope", new TableInfo.Column("requested_scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("client_application_validation", new TableInfo.Column("client_application_validation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("authorization_usage_description", new TableInfo.Column("authorization_usage_description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("code_challenge", new TableInfo.Column("code_challenge", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("code_challenge_method", new TableInfo.Column("code_challenge_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("connection_public_signing_key", new TableInfo.Column("connection_public_signing_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("connection_public_encryption_key", new TableInfo.Column("connection_public_encryption_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("read_data_group_public_key", new TableInfo.Column("read_data_group_public_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("connection_id", new TableInfo.Column("connection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationLaunchRequestTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthorizationLaunchRequestTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthorizationLaunchRequestTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuthorizationLaunchRequestTable = new TableInfo("authorization_launch_request_table", _columnsAuthorizationLaunchRequestTable, _foreignKeysAuthorizationLaunchRequestTable, _indicesAuthorizationLaunchRequestTable);
        final TableInfo _existingAuthorizationLaunchRequestTable = TableInfo.read(_db, "authorization_launch_request_table");
        if (!_infoAuthorizationLaunchRequestTable.equals(_existingAuthorizationLaunchRequestTable)) {
          return new RoomOpenHelper.ValidationResult(false, "authorization_launch_request_table(org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest).\n"
                  + " Expected:\n" + _infoAuthorizationLaunchRequestTable + "\n"
                  + " Found:\n" + _existingAuthorizationLaunchRequestTable);
        }
        // The variable names drop the Table suffix, but the table checked is
        // authorization_consent_table. client_application_validation is expected nullable here.
        final HashMap<String, TableInfo.Column> _columnsAuthorizationConsent = new HashMap<String, TableInfo.Column>(10);
        _columnsAuthorizationConsent.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("approved_record_ids", new TableInfo.Column("approved_record_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("user_response", new TableInfo.Column("user_response", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("scope_request", new TableInfo.Column("scope_request", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("data_sharing_mode", new TableInfo.Column("data_sharing_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("client_application_validation", new TableInfo.Column("client_application_validation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("initiator", new TableInfo.Column("initiator", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationConsent.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthorizationConsent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthorizationConsent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuthorizationConsent = new TableInfo("authorization_consent_table", _columnsAuthorizationConsent, _foreignKeysAuthorizationConsent, _indicesAuthorizationConsent);
        final TableInfo _existingAuthorizationConsent = TableInfo.read(_db, "authorization_consent_table");
        if (!_infoAuthorizationConsent.equals(_existingAuthorizationConsent)) {
          return new RoomOpenHelper.ValidationResult(false, "authorization_consent_table(org.bralaren.android.phr.data.interapp.models.AuthorizationConsent).\n"
                  + " Expected:\n" + _infoAuthorizationConsent + "\n"
                  + " Found:\n" + _existingAuthorizationConsent);
        }
        // Eight columns and no foreign keys, matching the DDL even though three columns hold other
        // tables' identifiers.
        final HashMap<String, TableInfo.Column> _columnsAuthorizationResponseCode = new HashMap<String, TableInfo.Column>(8);
        _columnsAuthorizationResponseCode.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("read_data_group_id", new TableInfo.Column("read_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("auth_launch_request_identifier", new TableInfo.Column("auth_launch_request_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("auth_consent_identifier", new TableInfo.Column("auth_consent_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthorizationResponseCode.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthorizationResponseCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthorizationResponseCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuthorizationResponseCode = new TableInfo("authorization_response_code_table", _columnsAuthorizationResponseCode, _foreignKeysAuthorizationResponseCode, _indicesAuthorizationResponseCode);
        final TableInfo _existingAuthorizationResponseCode = TableInfo.read(_db, "authorization_response_code_table");
        if (!_infoAuthorizationResponseCode.equals(_existingAuthorizationResponseCode)) {
          return new RoomOpenHelper.ValidationResult(false, "authorization_response_code_table(org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode).\n"
                  + " Expected:\n" + _infoAuthorizationResponseCode + "\n"
                  + " Found:\n" + _existingAuthorizationResponseCode);
        }
        // The first block with a foreign key and an index, and the pattern repeats in later
        // blocks.
        final HashMap<String, TableInfo.Column> _columnsConnectionTable = new HashMap<String, TableInfo.Column>(10);
        _columnsConnectionTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("read_data_group_id", new TableInfo.Column("read_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("client_connection_public_signing_key", new TableInfo.Column("client_connection_public_signing_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("client_connection_public_encryption_key", new TableInfo.Column("client_connection_public_encryption_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("ch_connection_private_signing_key", new TableInfo.Column("ch_connection_private_signing_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("ch_connection_private_encryption_key", new TableInfo.Column("ch_connection_private_encryption_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("auth_consent_identifiers", new TableInfo.Column("auth_consent_identifiers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConnectionTable.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionTable = new HashSet<TableInfo.ForeignKey>(1);
        // TableInfo.ForeignKey takes the parent table, the ON DELETE action, the ON UPDATE action,
        // the child columns and the parent columns. A file whose key uses another delete action or
        // points at another table fails.
        _foreignKeysConnectionTable.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("read_data_group_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesConnectionTable = new HashSet<TableInfo.Index>(1);
        // TableInfo.Index takes the index name, whether it is unique, and its columns in order. An
        // index over the same columns that is not unique would not match.
        _indicesConnectionTable.add(new TableInfo.Index("index_connection_table_app_id_user_id", true, Arrays.asList("app_id", "user_id")));
        final TableInfo _infoConnectionTable = new TableInfo("connection_table", _columnsConnectionTable, _foreignKeysConnectionTable, _indicesConnectionTable);
        final TableInfo _existingConnectionTable = TableInfo.read(_db, "connection_table");
        if (!_infoConnectionTable.equals(_existingConnectionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "connection_table(org.bralaren.android.phr.data.interapp.models.Connection).\n"
                  + " Expected:\n" + _infoConnectionTable + "\n"
                  + " Found:\n" + _existingConnectionTable);
        }
        // Three single-column, non-unique indices are expected, and all three must exist in the
        // file.
        final HashMap<String, TableInfo.Column> _columnsDataQueryRequestLogTable = new HashMap<String, TableInfo.Column>(8);
        _columnsDataQueryRequestLogTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("access_token", new TableInfo.Column("access_token", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("connection_id", new TableInfo.Column("connection_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("enc_query", new TableInfo.Column("enc_query", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryRequestLogTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataQueryRequestLogTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataQueryRequestLogTable = new HashSet<TableInfo.Index>(3);
        _indicesDataQueryRequestLogTable.add(new TableInfo.Index("index_data_query_request_log_table_app_id", false, Arrays.asList("app_id")));
        _indicesDataQueryRequestLogTable.add(new TableInfo.Index("index_data_query_request_log_table_user_id", false, Arrays.asList("user_id")));
        _indicesDataQueryRequestLogTable.add(new TableInfo.Index("index_data_query_request_log_table_connection_id", false, Arrays.asList("connection_id")));
        final TableInfo _infoDataQueryRequestLogTable = new TableInfo("data_query_request_log_table", _columnsDataQueryRequestLogTable, _foreignKeysDataQueryRequestLogTable, _indicesDataQueryRequestLogTable);
        final TableInfo _existingDataQueryRequestLogTable = TableInfo.read(_db, "data_query_request_log_table");
        if (!_infoDataQueryRequestLogTable.equals(_existingDataQueryRequestLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_query_request_log_table(org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog).\n"
                  + " Expected:\n" + _infoDataQueryRequestLogTable + "\n"
                  + " Found:\n" + _existingDataQueryRequestLogTable);
        }
        // 13 columns. preferred_provider_ids is the only one expected nullable.
        final HashMap<String, TableInfo.Column> _columnsClientApplicationTable = new HashMap<String, TableInfo.Column>(13);
        _columnsClientApplicationTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("organization_name", new TableInfo.Column("organization_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("usage_description", new TableInfo.Column("usage_description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("redirect_uris", new TableInfo.Column("redirect_uris", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("modified_date", new TableInfo.Column("modified_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("permission_scopes", new TableInfo.Column("permission_scopes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("preferred_provider_ids", new TableInfo.Column("preferred_provider_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("is_enabled_for_seamless_onboarding", new TableInfo.Column("is_enabled_for_seamless_onboarding", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationTable.put("allowed_request_provider_refresh", new TableInfo.Column("allowed_request_provider_refresh", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientApplicationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientApplicationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientApplicationTable = new TableInfo("client_application_table", _columnsClientApplicationTable, _foreignKeysClientApplicationTable, _indicesClientApplicationTable);
        final TableInfo _existingClientApplicationTable = TableInfo.read(_db, "client_application_table");
        if (!_infoClientApplicationTable.equals(_existingClientApplicationTable)) {
          return new RoomOpenHelper.ValidationResult(false, "client_application_table(org.bralaren.android.phr.data.interapp.models.ClientApplication).\n"
                  + " Expected:\n" + _infoClientApplicationTable + "\n"
                  + " Found:\n" + _existingClientApplicationTable);
        }
        // client_application_identifier and failure_message are nullable, and no indices are
        // expected.
        final HashMap<String, TableInfo.Column> _columnsClientApplicationsSyncLog = new HashMap<String, TableInfo.Column>(5);
        _columnsClientApplicationsSyncLog.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationsSyncLog.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationsSyncLog.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationsSyncLog.put("client_application_identifier", new TableInfo.Column("client_application_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationsSyncLog.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientApplicationsSyncLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientApplicationsSyncLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientApplicationsSyncLog = new TableInfo("client_applications_sync_log", _columnsClientApplicationsSyncLog, _foreignKeysClientApplicationsSyncLog, _indicesClientApplicationsSyncLog);
        final TableInfo _existingClientApplicationsSyncLog = TableInfo.read(_db, "client_applications_sync_log");
        if (!_infoClientApplicationsSyncLog.equals(_existingClientApplicationsSyncLog)) {
          return new RoomOpenHelper.ValidationResult(false, "client_applications_sync_log(org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLog).\n"
                  + " Expected:\n" + _infoClientApplicationsSyncLog + "\n"
                  + " Found:\n" + _existingClientApplicationsSyncLog);
        }
        // Two non-unique indices are expected, on user_id and on auth_status.
        final HashMap<String, TableInfo.Column> _columnsProviderAuthLog = new HashMap<String, TableInfo.Column>(7);
        _columnsProviderAuthLog.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProviderAuthLog.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProviderAuthLog.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProviderAuthLog.put("auth_status", new TableInfo.Column("auth_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProviderAuthLog.put("status_string", new TableInfo.Column("status_string", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProviderAuthLog.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProviderAuthLog.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProviderAuthLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProviderAuthLog = new HashSet<TableInfo.Index>(2);
        _indicesProviderAuthLog.add(new TableInfo.Index("index_provider_auth_log_user_id", false, Arrays.asList("user_id")));
        _indicesProviderAuthLog.add(new TableInfo.Index("index_provider_auth_log_auth_status", false, Arrays.asList("auth_status")));
        final TableInfo _infoProviderAuthLog = new TableInfo("provider_auth_log", _columnsProviderAuthLog, _foreignKeysProviderAuthLog, _indicesProviderAuthLog);
        final TableInfo _existingProviderAuthLog = TableInfo.read(_db, "provider_auth_log");
        if (!_infoProviderAuthLog.equals(_existingProviderAuthLog)) {
          return new RoomOpenHelper.ValidationResult(false, "provider_auth_log(org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog).\n"
                  + " Expected:\n" + _infoProviderAuthLog + "\n"
                  + " Found:\n" + _existingProviderAuthLog);
        }
        // Two key positions (data_group_id 1, record_id 2), two cascading foreign keys and three
        // indices, one of them unique. Each must match.
        final HashMap<String, TableInfo.Column> _columnsDataProxyForFHIRRecordTable = new HashMap<String, TableInfo.Column>(14);
        _columnsDataProxyForFHIRRecordTable.put("data_group_id", new TableInfo.Column("data_group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("data_group_source_id", new TableInfo.Column("data_group_source_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("resource_id_from_provider", new TableInfo.Column("resource_id_from_provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("fhir_record_type", new TableInfo.Column("fhir_record_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("summary_epoch_day", new TableInfo.Column("summary_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("encrypted_dek", new TableInfo.Column("encrypted_dek", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("record_digest", new TableInfo.Column("record_digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("hashed_encounter", new TableInfo.Column("hashed_encounter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("hashed_codes", new TableInfo.Column("hashed_codes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForFHIRRecordTable.put("referenced_resource_ids", new TableInfo.Column("referenced_resource_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProxyForFHIRRecordTable = new HashSet<TableInfo.ForeignKey>(2);
        // The foreign keys go into a HashSet, so the order they are added in does not matter, only
        // their content.
        _foreignKeysDataProxyForFHIRRecordTable.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("data_group_id"), Arrays.asList("identifier")));
        _foreignKeysDataProxyForFHIRRecordTable.add(new TableInfo.ForeignKey("encrypted_fhir_record_table", "CASCADE", "NO ACTION", Arrays.asList("record_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataProxyForFHIRRecordTable = new HashSet<TableInfo.Index>(3);
        _indicesDataProxyForFHIRRecordTable.add(new TableInfo.Index("index_data_proxy_for_fhir_record_table_record_id_data_group_id", true, Arrays.asList("record_id", "data_group_id")));
        _indicesDataProxyForFHIRRecordTable.add(new TableInfo.Index("index_data_proxy_for_fhir_record_table_data_group_id_user_id_provider_id_fetched_time", false, Arrays.asList("data_group_id", "user_id", "provider_id", "fetched_time")));
        _indicesDataProxyForFHIRRecordTable.add(new TableInfo.Index("index_data_proxy_for_fhir_record_table_fhir_record_type", false, Arrays.asList("fhir_record_type")));
        final TableInfo _infoDataProxyForFHIRRecordTable = new TableInfo("data_proxy_for_fhir_record_table", _columnsDataProxyForFHIRRecordTable, _foreignKeysDataProxyForFHIRRecordTable, _indicesDataProxyForFHIRRecordTable);
        final TableInfo _existingDataProxyForFHIRRecordTable = TableInfo.read(_db, "data_proxy_for_fhir_record_table");
        if (!_infoDataProxyForFHIRRecordTable.equals(_existingDataProxyForFHIRRecordTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_proxy_for_fhir_record_table(org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord).\n"
                  + " Expected:\n" + _infoDataProxyForFHIRRecordTable + "\n"
                  + " Found:\n" + _existingDataProxyForFHIRRecordTable);
        }
        // 20 columns. The index column lists are compared as ordered lists, so the unique
        // five-column index must keep this exact order; the same columns in another order count as
        // a different index.
        final HashMap<String, TableInfo.Column> _columnsEncryptedFHIRRecordTable = new HashMap<String, TableInfo.Column>(20);
        _columnsEncryptedFHIRRecordTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("source_data_group_id", new TableInfo.Column("source_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("resource_id_from_provider", new TableInfo.Column("resource_id_from_provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("resource_version_id_from_provider", new TableInfo.Column("resource_version_id_from_provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("fhir_version", new TableInfo.Column("fhir_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("fhir_resource_type_string", new TableInfo.Column("fhir_resource_type_string", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("fhir_record_type", new TableInfo.Column("fhir_record_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("summary_epoch_day", new TableInfo.Column("summary_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("encrypted_record_summary", new TableInfo.Column("encrypted_record_summary", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("encrypted_data", new TableInfo.Column("encrypted_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("digest", new TableInfo.Column("digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("hashed_encounter", new TableInfo.Column("hashed_encounter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("hashed_codes", new TableInfo.Column("hashed_codes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("referenced_resource_ids", new TableInfo.Column("referenced_resource_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("is_contained", new TableInfo.Column("is_contained", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFHIRRecordTable.put("is_entered_in_error", new TableInfo.Column("is_entered_in_error", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedFHIRRecordTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEncryptedFHIRRecordTable = new HashSet<TableInfo.Index>(2);
        _indicesEncryptedFHIRRecordTable.add(new TableInfo.Index("index_encrypted_fhir_record_table_provider_id_user_id_resource_id_from_provider_fhir_record_type_identifier", true, Arrays.asList("provider_id", "user_id", "resource_id_from_provider", "fhir_record_type", "identifier")));
        _indicesEncryptedFHIRRecordTable.add(new TableInfo.Index("index_encrypted_fhir_record_table_provider_id_user_id", false, Arrays.asList("provider_id", "user_id")));
        final TableInfo _infoEncryptedFHIRRecordTable = new TableInfo("encrypted_fhir_record_table", _columnsEncryptedFHIRRecordTable, _foreignKeysEncryptedFHIRRecordTable, _indicesEncryptedFHIRRecordTable);
        final TableInfo _existingEncryptedFHIRRecordTable = TableInfo.read(_db, "encrypted_fhir_record_table");
        if (!_infoEncryptedFHIRRecordTable.equals(_existingEncryptedFHIRRecordTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_fhir_record_table(org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord).\n"
                  + " Expected:\n" + _infoEncryptedFHIRRecordTable + "\n"
                  + " Found:\n" + _existingEncryptedFHIRRecordTable);
        }
        // 16 columns with no foreign keys or indices of its own. The cascades that point at this
        // table are checked in the child tables' blocks.
        final HashMap<String, TableInfo.Column> _columnsReadDataGroupTable = new HashMap<String, TableInfo.Column>(16);
        _columnsReadDataGroupTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("is_root", new TableInfo.Column("is_root", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("public_key", new TableInfo.Column("public_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("fetched_before", new TableInfo.Column("fetched_before", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("fetched_after", new TableInfo.Column("fetched_after", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("record_date_before", new TableInfo.Column("record_date_before", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("record_date_after", new TableInfo.Column("record_date_after", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("provider_ids", new TableInfo.Column("provider_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("record_ids", new TableInfo.Column("record_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("has_access_to_unreadable_data", new TableInfo.Column("has_access_to_unreadable_data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("allowed_scopes", new TableInfo.Column("allowed_scopes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupTable.put("record_types", new TableInfo.Column("record_types", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadDataGroupTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadDataGroupTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadDataGroupTable = new TableInfo("read_data_group_table", _columnsReadDataGroupTable, _foreignKeysReadDataGroupTable, _indicesReadDataGroupTable);
        final TableInfo _existingReadDataGroupTable = TableInfo.read(_db, "read_data_group_table");
        if (!_infoReadDataGroupTable.equals(_existingReadDataGroupTable)) {
          return new RoomOpenHelper.ValidationResult(false, "read_data_group_table(org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup).\n"
                  + " Expected:\n" + _infoReadDataGroupTable + "\n"
                  + " Found:\n" + _existingReadDataGroupTable);
        }
        // One unique index, on name.
        final HashMap<String, TableInfo.Column> _columnsWriteDataGroupTable = new HashMap<String, TableInfo.Column>(4);
        _columnsWriteDataGroupTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteDataGroupTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteDataGroupTable.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWriteDataGroupTable.put("record_types", new TableInfo.Column("record_types", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWriteDataGroupTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWriteDataGroupTable = new HashSet<TableInfo.Index>(1);
        _indicesWriteDataGroupTable.add(new TableInfo.Index("index_write_data_group_table_name", true, Arrays.asList("name")));
        final TableInfo _infoWriteDataGroupTable = new TableInfo("write_data_group_table", _columnsWriteDataGroupTable, _foreignKeysWriteDataGroupTable, _indicesWriteDataGroupTable);
        final TableInfo _existingWriteDataGroupTable = TableInfo.read(_db, "write_data_group_table");
        if (!_infoWriteDataGroupTable.equals(_existingWriteDataGroupTable)) {
          return new RoomOpenHelper.ValidationResult(false, "write_data_group_table(org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup).\n"
                  + " Expected:\n" + _infoWriteDataGroupTable + "\n"
                  + " Found:\n" + _existingWriteDataGroupTable);
        }
        final HashMap<String, TableInfo.Column> _columnsEncryptedUnreadableFhirRecordTable = new HashMap<String, TableInfo.Column>(14);
        _columnsEncryptedUnreadableFhirRecordTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("source_data_group_id", new TableInfo.Column("source_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("resource_id_from_provider", new TableInfo.Column("resource_id_from_provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("fhir_version", new TableInfo.Column("fhir_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("fhir_resource_type_string", new TableInfo.Column("fhir_resource_type_string", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("encrypted_data", new TableInfo.Column("encrypted_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("digest", new TableInfo.Column("digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("reason", new TableInfo.Column("reason", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The fifth argument is the default as SQL text, quotes included, so '[]' corresponds to
        // DEFAULT '[]' in the DDL. A column added by migration without that default fails
        // validation.
        _columnsEncryptedUnreadableFhirRecordTable.put("validation_errors", new TableInfo.Column("validation_errors", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("insertion_errors", new TableInfo.Column("insertion_errors", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedUnreadableFhirRecordTable.put("is_contained", new TableInfo.Column("is_contained", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedUnreadableFhirRecordTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEncryptedUnreadableFhirRecordTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEncryptedUnreadableFhirRecordTable = new TableInfo("encrypted_unreadable_fhir_record_table", _columnsEncryptedUnreadableFhirRecordTable, _foreignKeysEncryptedUnreadableFhirRecordTable, _indicesEncryptedUnreadableFhirRecordTable);
        final TableInfo _existingEncryptedUnreadableFhirRecordTable = TableInfo.read(_db, "encrypted_unreadable_fhir_record_table");
        if (!_infoEncryptedUnreadableFhirRecordTable.equals(_existingEncryptedUnreadableFhirRecordTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_unreadable_fhir_record_table(org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord).\n"
                  + " Expected:\n" + _infoEncryptedUnreadableFhirRecordTable + "\n"
                  + " Found:\n" + _existingEncryptedUnreadableFhirRecordTable);
        }
        // Only one foreign key is expected, to the unreadable record table. A migration that added
        // a data_group_id foreign key would need an entry here as well.
        final HashMap<String, TableInfo.Column> _columnsDataProxyForUnreadableFhirRecordTable = new HashMap<String, TableInfo.Column>(4);
        _columnsDataProxyForUnreadableFhirRecordTable.put("data_group_id", new TableInfo.Column("data_group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForUnreadableFhirRecordTable.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForUnreadableFhirRecordTable.put("encrypted_dek", new TableInfo.Column("encrypted_dek", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForUnreadableFhirRecordTable.put("record_digest", new TableInfo.Column("record_digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProxyForUnreadableFhirRecordTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDataProxyForUnreadableFhirRecordTable.add(new TableInfo.ForeignKey("encrypted_unreadable_fhir_record_table", "CASCADE", "NO ACTION", Arrays.asList("record_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataProxyForUnreadableFhirRecordTable = new HashSet<TableInfo.Index>(2);
        _indicesDataProxyForUnreadableFhirRecordTable.add(new TableInfo.Index("index_data_proxy_for_unreadable_fhir_record_table_data_group_id", false, Arrays.asList("data_group_id")));
        _indicesDataProxyForUnreadableFhirRecordTable.add(new TableInfo.Index("index_data_proxy_for_unreadable_fhir_record_table_record_id", false, Arrays.asList("record_id")));
        final TableInfo _infoDataProxyForUnreadableFhirRecordTable = new TableInfo("data_proxy_for_unreadable_fhir_record_table", _columnsDataProxyForUnreadableFhirRecordTable, _foreignKeysDataProxyForUnreadableFhirRecordTable, _indicesDataProxyForUnreadableFhirRecordTable);
        final TableInfo _existingDataProxyForUnreadableFhirRecordTable = TableInfo.read(_db, "data_proxy_for_unreadable_fhir_record_table");
        if (!_infoDataProxyForUnreadableFhirRecordTable.equals(_existingDataProxyForUnreadableFhirRecordTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_proxy_for_unreadable_fhir_record_table(org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForUnreadableFHIRRecord).\n"
                  + " Expected:\n" + _infoDataProxyForUnreadableFhirRecordTable + "\n"
                  + " Found:\n" + _existingDataProxyForUnreadableFhirRecordTable);
        }
        // Four nullable TEXT columns after the required identifier, user_id, conversion_time and
        // status.
        final HashMap<String, TableInfo.Column> _columnsConvertUnreadableDataLogTable = new HashMap<String, TableInfo.Column>(8);
        _columnsConvertUnreadableDataLogTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("conversion_time", new TableInfo.Column("conversion_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("converted_unreadable_record_identifiers", new TableInfo.Column("converted_unreadable_record_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("converted_record_identifiers", new TableInfo.Column("converted_record_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("unconverted_record_identifiers", new TableInfo.Column("unconverted_record_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConvertUnreadableDataLogTable.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConvertUnreadableDataLogTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConvertUnreadableDataLogTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConvertUnreadableDataLogTable = new TableInfo("convert_unreadable_data_log", _columnsConvertUnreadableDataLogTable, _foreignKeysConvertUnreadableDataLogTable, _indicesConvertUnreadableDataLogTable);
        final TableInfo _existingConvertUnreadableDataLogTable = TableInfo.read(_db, "convert_unreadable_data_log");
        if (!_infoConvertUnreadableDataLogTable.equals(_existingConvertUnreadableDataLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "convert_unreadable_data_log(org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLog).\n"
                  + " Expected:\n" + _infoConvertUnreadableDataLogTable + "\n"
                  + " Found:\n" + _existingConvertUnreadableDataLogTable);
        }
        final HashMap<String, TableInfo.Column> _columnsDataQueryResponseLogTable = new HashMap<String, TableInfo.Column>(3);
        _columnsDataQueryResponseLogTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryResponseLogTable.put("request_identifier", new TableInfo.Column("request_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryResponseLogTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataQueryResponseLogTable = new HashSet<TableInfo.ForeignKey>(1);
        // RESTRICT is written as SQLite reports it from foreign_key_list, and the key is checked
        // against this action.
        _foreignKeysDataQueryResponseLogTable.add(new TableInfo.ForeignKey("data_query_request_log_table", "RESTRICT", "NO ACTION", Arrays.asList("request_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataQueryResponseLogTable = new HashSet<TableInfo.Index>(1);
        _indicesDataQueryResponseLogTable.add(new TableInfo.Index("index_data_query_response_log_table_request_identifier", false, Arrays.asList("request_identifier")));
        final TableInfo _infoDataQueryResponseLogTable = new TableInfo("data_query_response_log_table", _columnsDataQueryResponseLogTable, _foreignKeysDataQueryResponseLogTable, _indicesDataQueryResponseLogTable);
        final TableInfo _existingDataQueryResponseLogTable = TableInfo.read(_db, "data_query_response_log_table");
        if (!_infoDataQueryResponseLogTable.equals(_existingDataQueryResponseLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_query_response_log_table(org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLog).\n"
                  + " Expected:\n" + _infoDataQueryResponseLogTable + "\n"
                  + " Found:\n" + _existingDataQueryResponseLogTable);
        }
        // One non-unique index, on migration_key_name.
        final HashMap<String, TableInfo.Column> _columnsDataMigrationLogTable = new HashMap<String, TableInfo.Column>(3);
        _columnsDataMigrationLogTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataMigrationLogTable.put("migration_key_name", new TableInfo.Column("migration_key_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataMigrationLogTable.put("migration_run_at", new TableInfo.Column("migration_run_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataMigrationLogTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataMigrationLogTable = new HashSet<TableInfo.Index>(1);
        _indicesDataMigrationLogTable.add(new TableInfo.Index("index_data_migration_log_migration_key_name", false, Arrays.asList("migration_key_name")));
        final TableInfo _infoDataMigrationLogTable = new TableInfo("data_migration_log", _columnsDataMigrationLogTable, _foreignKeysDataMigrationLogTable, _indicesDataMigrationLogTable);
        final TableInfo _existingDataMigrationLogTable = TableInfo.read(_db, "data_migration_log");
        if (!_infoDataMigrationLogTable.equals(_existingDataMigrationLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_migration_log(org.bralaren.android.phr.data.log.datamigration.DataMigrationLog).\n"
                  + " Expected:\n" + _infoDataMigrationLogTable + "\n"
                  + " Found:\n" + _existingDataMigrationLogTable);
        }
        // One non-unique index, on attempt_date.
        final HashMap<String, TableInfo.Column> _columnsScreenLockAttemptTable = new HashMap<String, TableInfo.Column>(4);
        _columnsScreenLockAttemptTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockAttemptTable.put("attempt_date", new TableInfo.Column("attempt_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockAttemptTable.put("lock_method", new TableInfo.Column("lock_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreenLockAttemptTable.put("did_succeed", new TableInfo.Column("did_succeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScreenLockAttemptTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScreenLockAttemptTable = new HashSet<TableInfo.Index>(1);
        _indicesScreenLockAttemptTable.add(new TableInfo.Index("index_screen_lock_attempt_table_attempt_date", false, Arrays.asList("attempt_date")));
        final TableInfo _infoScreenLockAttemptTable = new TableInfo("screen_lock_attempt_table", _columnsScreenLockAttemptTable, _foreignKeysScreenLockAttemptTable, _indicesScreenLockAttemptTable);
        final TableInfo _existingScreenLockAttemptTable = TableInfo.read(_db, "screen_lock_attempt_table");
        if (!_infoScreenLockAttemptTable.equals(_existingScreenLockAttemptTable)) {
          return new RoomOpenHelper.ValidationResult(false, "screen_lock_attempt_table(org.bralaren.android.phr.data.screenlock.ScreenLockAttempt).\n"
                  + " Expected:\n" + _infoScreenLockAttemptTable + "\n"
                  + " Found:\n" + _existingScreenLockAttemptTable);
        }
        // Three indices and no foreign keys. The two RESTRICT links that point at this table are
        // declared on the child tables and checked in their blocks.
        final HashMap<String, TableInfo.Column> _columnsDataSyncStatusTable = new HashMap<String, TableInfo.Column>(8);
        _columnsDataSyncStatusTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("last_sync_time", new TableInfo.Column("last_sync_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncStatusTable.put("encrypted_keyset_handle", new TableInfo.Column("encrypted_keyset_handle", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataSyncStatusTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataSyncStatusTable = new HashSet<TableInfo.Index>(3);
        _indicesDataSyncStatusTable.add(new TableInfo.Index("index_data_sync_status_table_provider_id", false, Arrays.asList("provider_id")));
        _indicesDataSyncStatusTable.add(new TableInfo.Index("index_data_sync_status_table_user_id", false, Arrays.asList("user_id")));
        _indicesDataSyncStatusTable.add(new TableInfo.Index("index_data_sync_status_table_state", false, Arrays.asList("state")));
        final TableInfo _infoDataSyncStatusTable = new TableInfo("data_sync_status_table", _columnsDataSyncStatusTable, _foreignKeysDataSyncStatusTable, _indicesDataSyncStatusTable);
        final TableInfo _existingDataSyncStatusTable = TableInfo.read(_db, "data_sync_status_table");
        if (!_infoDataSyncStatusTable.equals(_existingDataSyncStatusTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_sync_status_table(org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncStatus).\n"
                  + " Expected:\n" + _infoDataSyncStatusTable + "\n"
                  + " Found:\n" + _existingDataSyncStatusTable);
        }
        // One RESTRICT foreign key, to data_sync_status_table, and three single-column indices.
        final HashMap<String, TableInfo.Column> _columnsDataSyncFetchStatusTable = new HashMap<String, TableInfo.Column>(7);
        _columnsDataSyncFetchStatusTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncFetchStatusTable.put("data_sync_status_identifier", new TableInfo.Column("data_sync_status_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncFetchStatusTable.put("data_type", new TableInfo.Column("data_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncFetchStatusTable.put("next_page_url", new TableInfo.Column("next_page_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncFetchStatusTable.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncFetchStatusTable.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataSyncFetchStatusTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataSyncFetchStatusTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDataSyncFetchStatusTable.add(new TableInfo.ForeignKey("data_sync_status_table", "RESTRICT", "NO ACTION", Arrays.asList("data_sync_status_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataSyncFetchStatusTable = new HashSet<TableInfo.Index>(3);
        _indicesDataSyncFetchStatusTable.add(new TableInfo.Index("index_data_sync_fetch_status_table_data_sync_status_identifier", false, Arrays.asList("data_sync_status_identifier")));
        _indicesDataSyncFetchStatusTable.add(new TableInfo.Index("index_data_sync_fetch_status_table_data_type", false, Arrays.asList("data_type")));
        _indicesDataSyncFetchStatusTable.add(new TableInfo.Index("index_data_sync_fetch_status_table_state", false, Arrays.asList("state")));
        final TableInfo _infoDataSyncFetchStatusTable = new TableInfo("data_sync_fetch_status_table", _columnsDataSyncFetchStatusTable, _foreignKeysDataSyncFetchStatusTable, _indicesDataSyncFetchStatusTable);
        final TableInfo _existingDataSyncFetchStatusTable = TableInfo.read(_db, "data_sync_fetch_status_table");
        if (!_infoDataSyncFetchStatusTable.equals(_existingDataSyncFetchStatusTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_sync_fetch_status_table(org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus).\n"
                  + " Expected:\n" + _infoDataSyncFetchStatusTable + "\n"
                  + " Found:\n" + _existingDataSyncFetchStatusTable);
        }
        // Two RESTRICT foreign keys, one to each parent sync table, and three indices.
        final HashMap<String, TableInfo.Column> _columnsEncryptedDataSyncCacheTable = new HashMap<String, TableInfo.Column>(11);
        _columnsEncryptedDataSyncCacheTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("data_sync_fetch_status_identifier", new TableInfo.Column("data_sync_fetch_status_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("digest", new TableInfo.Column("digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("data_type", new TableInfo.Column("data_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("data_sync_status_identifier", new TableInfo.Column("data_sync_status_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("encrypted_data", new TableInfo.Column("encrypted_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("fhir_version", new TableInfo.Column("fhir_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("fetch_time", new TableInfo.Column("fetch_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("record_identifier", new TableInfo.Column("record_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedDataSyncCacheTable.put("is_contained", new TableInfo.Column("is_contained", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedDataSyncCacheTable = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysEncryptedDataSyncCacheTable.add(new TableInfo.ForeignKey("data_sync_status_table", "RESTRICT", "NO ACTION", Arrays.asList("data_sync_status_identifier"), Arrays.asList("identifier")));
        _foreignKeysEncryptedDataSyncCacheTable.add(new TableInfo.ForeignKey("data_sync_fetch_status_table", "RESTRICT", "NO ACTION", Arrays.asList("data_sync_fetch_status_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesEncryptedDataSyncCacheTable = new HashSet<TableInfo.Index>(3);
        _indicesEncryptedDataSyncCacheTable.add(new TableInfo.Index("index_encrypted_data_sync_cache_table_data_sync_fetch_status_identifier", false, Arrays.asList("data_sync_fetch_status_identifier")));
        _indicesEncryptedDataSyncCacheTable.add(new TableInfo.Index("index_encrypted_data_sync_cache_table_data_sync_status_identifier", false, Arrays.asList("data_sync_status_identifier")));
        _indicesEncryptedDataSyncCacheTable.add(new TableInfo.Index("index_encrypted_data_sync_cache_table_state", false, Arrays.asList("state")));
        final TableInfo _infoEncryptedDataSyncCacheTable = new TableInfo("encrypted_data_sync_cache_table", _columnsEncryptedDataSyncCacheTable, _foreignKeysEncryptedDataSyncCacheTable, _indicesEncryptedDataSyncCacheTable);
        final TableInfo _existingEncryptedDataSyncCacheTable = TableInfo.read(_db, "encrypted_data_sync_cache_table");
        if (!_infoEncryptedDataSyncCacheTable.equals(_existingEncryptedDataSyncCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_data_sync_cache_table(org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncCacheEntry).\n"
                  + " Expected:\n" + _infoEncryptedDataSyncCacheTable + "\n"
                  + " Found:\n" + _existingEncryptedDataSyncCacheTable);
        }
        final HashMap<String, TableInfo.Column> _columnsDataQueryReturnedRecordLogTable = new HashMap<String, TableInfo.Column>(3);
        // identifier is expected as INTEGER with key position 1. TableInfo does not record
        // AUTOINCREMENT, so a migration that rebuilt the table without that keyword would not be
        // caught here.
        _columnsDataQueryReturnedRecordLogTable.put("identifier", new TableInfo.Column("identifier", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryReturnedRecordLogTable.put("response_identifier", new TableInfo.Column("response_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQueryReturnedRecordLogTable.put("record_identifier", new TableInfo.Column("record_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataQueryReturnedRecordLogTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDataQueryReturnedRecordLogTable.add(new TableInfo.ForeignKey("data_query_response_log_table", "RESTRICT", "NO ACTION", Arrays.asList("response_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataQueryReturnedRecordLogTable = new HashSet<TableInfo.Index>(2);
        _indicesDataQueryReturnedRecordLogTable.add(new TableInfo.Index("index_data_query_returned_record_log_table_response_identifier", false, Arrays.asList("response_identifier")));
        _indicesDataQueryReturnedRecordLogTable.add(new TableInfo.Index("index_data_query_returned_record_log_table_record_identifier", false, Arrays.asList("record_identifier")));
        final TableInfo _infoDataQueryReturnedRecordLogTable = new TableInfo("data_query_returned_record_log_table", _columnsDataQueryReturnedRecordLogTable, _foreignKeysDataQueryReturnedRecordLogTable, _indicesDataQueryReturnedRecordLogTable);
        final TableInfo _existingDataQueryReturnedRecordLogTable = TableInfo.read(_db, "data_query_returned_record_log_table");
        if (!_infoDataQueryReturnedRecordLogTable.equals(_existingDataQueryReturnedRecordLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_query_returned_record_log_table(org.bralaren.android.phr.data.log.dataquery.DataQueryReturnedRecordLog).\n"
                  + " Expected:\n" + _infoDataQueryReturnedRecordLogTable + "\n"
                  + " Found:\n" + _existingDataQueryReturnedRecordLogTable);
        }
        // One unique index, on app_id.
        final HashMap<String, TableInfo.Column> _columnsClientApplicationMetadataTable = new HashMap<String, TableInfo.Column>(5);
        _columnsClientApplicationMetadataTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationMetadataTable.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationMetadataTable.put("icon", new TableInfo.Column("icon", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationMetadataTable.put("app_name", new TableInfo.Column("app_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationMetadataTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientApplicationMetadataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientApplicationMetadataTable = new HashSet<TableInfo.Index>(1);
        _indicesClientApplicationMetadataTable.add(new TableInfo.Index("index_client_application_metadata_table_app_id", true, Arrays.asList("app_id")));
        final TableInfo _infoClientApplicationMetadataTable = new TableInfo("client_application_metadata_table", _columnsClientApplicationMetadataTable, _foreignKeysClientApplicationMetadataTable, _indicesClientApplicationMetadataTable);
        final TableInfo _existingClientApplicationMetadataTable = TableInfo.read(_db, "client_application_metadata_table");
        if (!_infoClientApplicationMetadataTable.equals(_existingClientApplicationMetadataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "client_application_metadata_table(org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata).\n"
                  + " Expected:\n" + _infoClientApplicationMetadataTable + "\n"
                  + " Found:\n" + _existingClientApplicationMetadataTable);
        }
        // One index, on read_data_group_id, and no foreign key.
        final HashMap<String, TableInfo.Column> _columnsDataGroupSyncLogTable = new HashMap<String, TableInfo.Column>(5);
        _columnsDataGroupSyncLogTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataGroupSyncLogTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataGroupSyncLogTable.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataGroupSyncLogTable.put("read_data_group_id", new TableInfo.Column("read_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataGroupSyncLogTable.put("did_succeed", new TableInfo.Column("did_succeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataGroupSyncLogTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataGroupSyncLogTable = new HashSet<TableInfo.Index>(1);
        _indicesDataGroupSyncLogTable.add(new TableInfo.Index("index_data_group_sync_log_table_read_data_group_id", false, Arrays.asList("read_data_group_id")));
        final TableInfo _infoDataGroupSyncLogTable = new TableInfo("data_group_sync_log_table", _columnsDataGroupSyncLogTable, _foreignKeysDataGroupSyncLogTable, _indicesDataGroupSyncLogTable);
        final TableInfo _existingDataGroupSyncLogTable = TableInfo.read(_db, "data_group_sync_log_table");
        if (!_infoDataGroupSyncLogTable.equals(_existingDataGroupSyncLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_group_sync_log_table(org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog).\n"
                  + " Expected:\n" + _infoDataGroupSyncLogTable + "\n"
                  + " Found:\n" + _existingDataGroupSyncLogTable);
        }
        // The composite key (record_id 1, hash_value 2), one cascading foreign key and two
        // non-unique indices.
        final HashMap<String, TableInfo.Column> _columnsEncryptedFhirRecordHashedCodeTable = new HashMap<String, TableInfo.Column>(3);
        _columnsEncryptedFhirRecordHashedCodeTable.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFhirRecordHashedCodeTable.put("hash_value", new TableInfo.Column("hash_value", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedFhirRecordHashedCodeTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedFhirRecordHashedCodeTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEncryptedFhirRecordHashedCodeTable.add(new TableInfo.ForeignKey("encrypted_fhir_record_table", "CASCADE", "NO ACTION", Arrays.asList("record_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesEncryptedFhirRecordHashedCodeTable = new HashSet<TableInfo.Index>(2);
        _indicesEncryptedFhirRecordHashedCodeTable.add(new TableInfo.Index("index_encrypted_fhir_record_hashed_code_table_record_id", false, Arrays.asList("record_id")));
        _indicesEncryptedFhirRecordHashedCodeTable.add(new TableInfo.Index("index_encrypted_fhir_record_hashed_code_table_hash_value", false, Arrays.asList("hash_value")));
        final TableInfo _infoEncryptedFhirRecordHashedCodeTable = new TableInfo("encrypted_fhir_record_hashed_code_table", _columnsEncryptedFhirRecordHashedCodeTable, _foreignKeysEncryptedFhirRecordHashedCodeTable, _indicesEncryptedFhirRecordHashedCodeTable);
        final TableInfo _existingEncryptedFhirRecordHashedCodeTable = TableInfo.read(_db, "encrypted_fhir_record_hashed_code_table");
        if (!_infoEncryptedFhirRecordHashedCodeTable.equals(_existingEncryptedFhirRecordHashedCodeTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_fhir_record_hashed_code_table(org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode).\n"
                  + " Expected:\n" + _infoEncryptedFhirRecordHashedCodeTable + "\n"
                  + " Found:\n" + _existingEncryptedFhirRecordHashedCodeTable);
        }
        // One cascading foreign key to read_data_group_table and one index on the same column.
        final HashMap<String, TableInfo.Column> _columnsReadDataGroupUpdateEventTable = new HashMap<String, TableInfo.Column>(5);
        _columnsReadDataGroupUpdateEventTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupUpdateEventTable.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupUpdateEventTable.put("read_data_group_id", new TableInfo.Column("read_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupUpdateEventTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadDataGroupUpdateEventTable.put("update_type", new TableInfo.Column("update_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadDataGroupUpdateEventTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReadDataGroupUpdateEventTable.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("read_data_group_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesReadDataGroupUpdateEventTable = new HashSet<TableInfo.Index>(1);
        _indicesReadDataGroupUpdateEventTable.add(new TableInfo.Index("index_read_data_group_update_event_table_read_data_group_id", false, Arrays.asList("read_data_group_id")));
        final TableInfo _infoReadDataGroupUpdateEventTable = new TableInfo("read_data_group_update_event_table", _columnsReadDataGroupUpdateEventTable, _foreignKeysReadDataGroupUpdateEventTable, _indicesReadDataGroupUpdateEventTable);
        final TableInfo _existingReadDataGroupUpdateEventTable = TableInfo.read(_db, "read_data_group_update_event_table");
        if (!_infoReadDataGroupUpdateEventTable.equals(_existingReadDataGroupUpdateEventTable)) {
          return new RoomOpenHelper.ValidationResult(false, "read_data_group_update_event_table(org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent).\n"
                  + " Expected:\n" + _infoReadDataGroupUpdateEventTable + "\n"
                  + " Found:\n" + _existingReadDataGroupUpdateEventTable);
        }
        // One cascading foreign key to connection_table.
        final HashMap<String, TableInfo.Column> _columnsInterappNotificationSubscriptionTable = new HashMap<String, TableInfo.Column>(4);
        _columnsInterappNotificationSubscriptionTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterappNotificationSubscriptionTable.put("connection_id", new TableInfo.Column("connection_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterappNotificationSubscriptionTable.put("notification_type", new TableInfo.Column("notification_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInterappNotificationSubscriptionTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInterappNotificationSubscriptionTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysInterappNotificationSubscriptionTable.add(new TableInfo.ForeignKey("connection_table", "CASCADE", "NO ACTION", Arrays.asList("connection_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesInterappNotificationSubscriptionTable = new HashSet<TableInfo.Index>(2);
        _indicesInterappNotificationSubscriptionTable.add(new TableInfo.Index("index_interapp_notification_subscription_table_connection_id", false, Arrays.asList("connection_id")));
        // The plain index on connection_id and the unique one on (connection_id,
        // notification_type) are both expected.
        _indicesInterappNotificationSubscriptionTable.add(new TableInfo.Index("index_interapp_notification_subscription_table_connection_id_notification_type", true, Arrays.asList("connection_id", "notification_type")));
        final TableInfo _infoInterappNotificationSubscriptionTable = new TableInfo("interapp_notification_subscription_table", _columnsInterappNotificationSubscriptionTable, _foreignKeysInterappNotificationSubscriptionTable, _indicesInterappNotificationSubscriptionTable);
        final TableInfo _existingInterappNotificationSubscriptionTable = TableInfo.read(_db, "interapp_notification_subscription_table");
        if (!_infoInterappNotificationSubscriptionTable.equals(_existingInterappNotificationSubscriptionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "interapp_notification_subscription_table(org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription).\n"
                  + " Expected:\n" + _infoInterappNotificationSubscriptionTable + "\n"
                  + " Found:\n" + _existingInterappNotificationSubscriptionTable);
        }
        // The key column is short_identifier at position 1, and user_identifier carries both the
        // cascade and a unique index.
        final HashMap<String, TableInfo.Column> _columnsChDidTable = new HashMap<String, TableInfo.Column>(8);
        _columnsChDidTable.put("short_identifier", new TableInfo.Column("short_identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("long_identifier", new TableInfo.Column("long_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("user_identifier", new TableInfo.Column("user_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("ec_encryption_key", new TableInfo.Column("ec_encryption_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("rsa_encryption_key", new TableInfo.Column("rsa_encryption_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("signing_key", new TableInfo.Column("signing_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("update_key", new TableInfo.Column("update_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChDidTable.put("recovery_key", new TableInfo.Column("recovery_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChDidTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysChDidTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesChDidTable = new HashSet<TableInfo.Index>(1);
        _indicesChDidTable.add(new TableInfo.Index("index_ch_did_table_user_identifier", true, Arrays.asList("user_identifier")));
        final TableInfo _infoChDidTable = new TableInfo("ch_did_table", _columnsChDidTable, _foreignKeysChDidTable, _indicesChDidTable);
        final TableInfo _existingChDidTable = TableInfo.read(_db, "ch_did_table");
        if (!_infoChDidTable.equals(_existingChDidTable)) {
          return new RoomOpenHelper.ValidationResult(false, "ch_did_table(org.bralaren.android.phr.data.did.CHDID).\n"
                  + " Expected:\n" + _infoChDidTable + "\n"
                  + " Found:\n" + _existingChDidTable);
        }
        // sub_did_short_identifier, source_data_group_id and provider_id are expected nullable,
        // and only the user foreign key is expected.
        final HashMap<String, TableInfo.Column> _columnsEncryptedVerifiableCredentialTable = new HashMap<String, TableInfo.Column>(10);
        _columnsEncryptedVerifiableCredentialTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("sub_did_short_identifier", new TableInfo.Column("sub_did_short_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("iss_did_short_identifier", new TableInfo.Column("iss_did_short_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("source_data_group_id", new TableInfo.Column("source_data_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("issued_time", new TableInfo.Column("issued_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("encrypted_vc_jwt", new TableInfo.Column("encrypted_vc_jwt", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTable.put("digest", new TableInfo.Column("digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedVerifiableCredentialTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEncryptedVerifiableCredentialTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesEncryptedVerifiableCredentialTable = new HashSet<TableInfo.Index>(1);
        _indicesEncryptedVerifiableCredentialTable.add(new TableInfo.Index("index_encrypted_verifiable_credential_table_user_id", false, Arrays.asList("user_id")));
        final TableInfo _infoEncryptedVerifiableCredentialTable = new TableInfo("encrypted_verifiable_credential_table", _columnsEncryptedVerifiableCredentialTable, _foreignKeysEncryptedVerifiableCredentialTable, _indicesEncryptedVerifiableCredentialTable);
        final TableInfo _existingEncryptedVerifiableCredentialTable = TableInfo.read(_db, "encrypted_verifiable_credential_table");
        if (!_infoEncryptedVerifiableCredentialTable.equals(_existingEncryptedVerifiableCredentialTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_verifiable_credential_table(org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential).\n"
                  + " Expected:\n" + _infoEncryptedVerifiableCredentialTable + "\n"
                  + " Found:\n" + _existingEncryptedVerifiableCredentialTable);
        }
        // No indices are expected. TableInfo.read keeps only indices made by CREATE INDEX, so the
        // automatic index SQLite builds for the composite primary key is not listed.
        final HashMap<String, TableInfo.Column> _columnsEncryptedVerifiableCredentialTypeTable = new HashMap<String, TableInfo.Column>(3);
        _columnsEncryptedVerifiableCredentialTypeTable.put("vc_id", new TableInfo.Column("vc_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTypeTable.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedVerifiableCredentialTypeTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedVerifiableCredentialTypeTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEncryptedVerifiableCredentialTypeTable.add(new TableInfo.ForeignKey("encrypted_verifiable_credential_table", "CASCADE", "NO ACTION", Arrays.asList("vc_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesEncryptedVerifiableCredentialTypeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEncryptedVerifiableCredentialTypeTable = new TableInfo("encrypted_verifiable_credential_type_table", _columnsEncryptedVerifiableCredentialTypeTable, _foreignKeysEncryptedVerifiableCredentialTypeTable, _indicesEncryptedVerifiableCredentialTypeTable);
        final TableInfo _existingEncryptedVerifiableCredentialTypeTable = TableInfo.read(_db, "encrypted_verifiable_credential_type_table");
        if (!_infoEncryptedVerifiableCredentialTypeTable.equals(_existingEncryptedVerifiableCredentialTypeTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_verifiable_credential_type_table(org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType).\n"
                  + " Expected:\n" + _infoEncryptedVerifiableCredentialTypeTable + "\n"
                  + " Found:\n" + _existingEncryptedVerifiableCredentialTypeTable);
        }
        // Three cascading foreign keys. provider_id is the one nullable column.
        final HashMap<String, TableInfo.Column> _columnsDataProxyForVc = new HashMap<String, TableInfo.Column>(8);
        _columnsDataProxyForVc.put("data_group_id", new TableInfo.Column("data_group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("vc_id", new TableInfo.Column("vc_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("data_group_source_id", new TableInfo.Column("data_group_source_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("provider_id", new TableInfo.Column("provider_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("encrypted_dek", new TableInfo.Column("encrypted_dek", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForVc.put("vc_digest", new TableInfo.Column("vc_digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProxyForVc = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysDataProxyForVc.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("data_group_id"), Arrays.asList("identifier")));
        _foreignKeysDataProxyForVc.add(new TableInfo.ForeignKey("encrypted_verifiable_credential_table", "CASCADE", "NO ACTION", Arrays.asList("vc_id"), Arrays.asList("identifier")));
        _foreignKeysDataProxyForVc.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataProxyForVc = new HashSet<TableInfo.Index>(1);
        _indicesDataProxyForVc.add(new TableInfo.Index("index_data_proxy_for_vc_user_id", false, Arrays.asList("user_id")));
        final TableInfo _infoDataProxyForVc = new TableInfo("data_proxy_for_vc", _columnsDataProxyForVc, _foreignKeysDataProxyForVc, _indicesDataProxyForVc);
        final TableInfo _existingDataProxyForVc = TableInfo.read(_db, "data_proxy_for_vc");
        if (!_infoDataProxyForVc.equals(_existingDataProxyForVc)) {
          return new RoomOpenHelper.ValidationResult(false, "data_proxy_for_vc(org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential).\n"
                  + " Expected:\n" + _infoDataProxyForVc + "\n"
                  + " Found:\n" + _existingDataProxyForVc);
        }
        // One cascading foreign key, to user_table.
        final HashMap<String, TableInfo.Column> _columnsCloudAuthorizationConsentTable = new HashMap<String, TableInfo.Column>(6);
        _columnsCloudAuthorizationConsentTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudAuthorizationConsentTable.put("partner_id", new TableInfo.Column("partner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudAuthorizationConsentTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudAuthorizationConsentTable.put("partner_deeplink_jwt", new TableInfo.Column("partner_deeplink_jwt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudAuthorizationConsentTable.put("consented", new TableInfo.Column("consented", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudAuthorizationConsentTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudAuthorizationConsentTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCloudAuthorizationConsentTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesCloudAuthorizationConsentTable = new HashSet<TableInfo.Index>(1);
        // The index on identifier must exist in the file even though identifier is the primary
        // key.
        _indicesCloudAuthorizationConsentTable.add(new TableInfo.Index("index_cloud_authorization_consent_table_identifier", false, Arrays.asList("identifier")));
        final TableInfo _infoCloudAuthorizationConsentTable = new TableInfo("cloud_authorization_consent_table", _columnsCloudAuthorizationConsentTable, _foreignKeysCloudAuthorizationConsentTable, _indicesCloudAuthorizationConsentTable);
        final TableInfo _existingCloudAuthorizationConsentTable = TableInfo.read(_db, "cloud_authorization_consent_table");
        if (!_infoCloudAuthorizationConsentTable.equals(_existingCloudAuthorizationConsentTable)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_authorization_consent_table(org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent).\n"
                  + " Expected:\n" + _infoCloudAuthorizationConsentTable + "\n"
                  + " Found:\n" + _existingCloudAuthorizationConsentTable);
        }
        // Three foreign keys with two different delete actions: CASCADE for the data group and the
        // user, RESTRICT for the consent.
        final HashMap<String, TableInfo.Column> _columnsCloudConnectionTable = new HashMap<String, TableInfo.Column>(8);
        _columnsCloudConnectionTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudConnectionTable.put("partner_id", new TableInfo.Column("partner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudConnectionTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudConnectionTable.put("read_data_group_id", new TableInfo.Column("read_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudConnectionTable.put("cloud_authorization_consent", new TableInfo.Column("cloud_authorization_consent", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudConnectionTable.put("partner_public_encryption_key", new TableInfo.Column("partner_public_encryption_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudConnectionTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the text 0, matching DEFAULT 0 in the DDL. Without that default
        // in the file this column fails the comparison.
        _columnsCloudConnectionTable.put("state", new TableInfo.Column("state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudConnectionTable = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysCloudConnectionTable.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("read_data_group_id"), Arrays.asList("identifier")));
        _foreignKeysCloudConnectionTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        _foreignKeysCloudConnectionTable.add(new TableInfo.ForeignKey("cloud_authorization_consent_table", "RESTRICT", "NO ACTION", Arrays.asList("cloud_authorization_consent"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesCloudConnectionTable = new HashSet<TableInfo.Index>(1);
        _indicesCloudConnectionTable.add(new TableInfo.Index("index_cloud_connection_table_partner_id_user_id", true, Arrays.asList("partner_id", "user_id")));
        final TableInfo _infoCloudConnectionTable = new TableInfo("cloud_connection_table", _columnsCloudConnectionTable, _foreignKeysCloudConnectionTable, _indicesCloudConnectionTable);
        final TableInfo _existingCloudConnectionTable = TableInfo.read(_db, "cloud_connection_table");
        if (!_infoCloudConnectionTable.equals(_existingCloudConnectionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_connection_table(org.bralaren.android.phr.data.cloudsharing.models.CloudConnection).\n"
                  + " Expected:\n" + _infoCloudConnectionTable + "\n"
                  + " Found:\n" + _existingCloudConnectionTable);
        }
        // Two indices, one unique over four columns; identifier is not among them.
        final HashMap<String, TableInfo.Column> _columnsEncryptedMhealthRecordTable = new HashMap<String, TableInfo.Column>(11);
        _columnsEncryptedMhealthRecordTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("source_data_group_id", new TableInfo.Column("source_data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("resource_id_from_provider", new TableInfo.Column("resource_id_from_provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("provider_id", new TableInfo.Column("provider_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("mhealth_data_type", new TableInfo.Column("mhealth_data_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("summary_epoch_day", new TableInfo.Column("summary_epoch_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("encrypted_original_data", new TableInfo.Column("encrypted_original_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("encrypted_open_m_health_converted_json", new TableInfo.Column("encrypted_open_m_health_converted_json", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedMhealthRecordTable.put("digest", new TableInfo.Column("digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedMhealthRecordTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEncryptedMhealthRecordTable = new HashSet<TableInfo.Index>(2);
        // Unique over provider_id, user_id, resource_id_from_provider and mhealth_data_type, in
        // that order.
        _indicesEncryptedMhealthRecordTable.add(new TableInfo.Index("index_encrypted_mhealth_record_table_provider_id_user_id_resource_id_from_provider_mhealth_data_type", true, Arrays.asList("provider_id", "user_id", "resource_id_from_provider", "mhealth_data_type")));
        _indicesEncryptedMhealthRecordTable.add(new TableInfo.Index("index_encrypted_mhealth_record_table_provider_id_user_id", false, Arrays.asList("provider_id", "user_id")));
        final TableInfo _infoEncryptedMhealthRecordTable = new TableInfo("encrypted_mhealth_record_table", _columnsEncryptedMhealthRecordTable, _foreignKeysEncryptedMhealthRecordTable, _indicesEncryptedMhealthRecordTable);
        final TableInfo _existingEncryptedMhealthRecordTable = TableInfo.read(_db, "encrypted_mhealth_record_table");
        if (!_infoEncryptedMhealthRecordTable.equals(_existingEncryptedMhealthRecordTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_mhealth_record_table(org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord).\n"
                  + " Expected:\n" + _infoEncryptedMhealthRecordTable + "\n"
                  + " Found:\n" + _existingEncryptedMhealthRecordTable);
        }
        // Two cascading foreign keys and two indices, one unique on (record_id, data_group_id).
        final HashMap<String, TableInfo.Column> _columnsDataProxyForMhealthRecordTable = new HashMap<String, TableInfo.Column>(4);
        _columnsDataProxyForMhealthRecordTable.put("data_group_id", new TableInfo.Column("data_group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForMhealthRecordTable.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForMhealthRecordTable.put("data_group_source_id", new TableInfo.Column("data_group_source_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForMhealthRecordTable.put("encrypted_dek", new TableInfo.Column("encrypted_dek", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProxyForMhealthRecordTable = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysDataProxyForMhealthRecordTable.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("data_group_id"), Arrays.asList("identifier")));
        _foreignKeysDataProxyForMhealthRecordTable.add(new TableInfo.ForeignKey("encrypted_mhealth_record_table", "CASCADE", "NO ACTION", Arrays.asList("record_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataProxyForMhealthRecordTable = new HashSet<TableInfo.Index>(2);
        _indicesDataProxyForMhealthRecordTable.add(new TableInfo.Index("index_data_proxy_for_mhealth_record_table_record_id_data_group_id", true, Arrays.asList("record_id", "data_group_id")));
        _indicesDataProxyForMhealthRecordTable.add(new TableInfo.Index("index_data_proxy_for_mhealth_record_table_data_group_id", false, Arrays.asList("data_group_id")));
        final TableInfo _infoDataProxyForMhealthRecordTable = new TableInfo("data_proxy_for_mhealth_record_table", _columnsDataProxyForMhealthRecordTable, _foreignKeysDataProxyForMhealthRecordTable, _indicesDataProxyForMhealthRecordTable);
        final TableInfo _existingDataProxyForMhealthRecordTable = TableInfo.read(_db, "data_proxy_for_mhealth_record_table");
        if (!_infoDataProxyForMhealthRecordTable.equals(_existingDataProxyForMhealthRecordTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_proxy_for_mhealth_record_table(org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord).\n"
                  + " Expected:\n" + _infoDataProxyForMhealthRecordTable + "\n"
                  + " Found:\n" + _existingDataProxyForMhealthRecordTable);
        }
        final HashMap<String, TableInfo.Column> _columnsLastFullSuccessfulDataSyncDateTable = new HashMap<String, TableInfo.Column>(3);
        // user_id has key position 2 and data_provider_id position 1, following PRIMARY
        // KEY(data_provider_id, user_id) rather than the column order.
        _columnsLastFullSuccessfulDataSyncDateTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastFullSuccessfulDataSyncDateTable.put("data_provider_id", new TableInfo.Column("data_provider_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastFullSuccessfulDataSyncDateTable.put("sync_date", new TableInfo.Column("sync_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastFullSuccessfulDataSyncDateTable = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysLastFullSuccessfulDataSyncDateTable.add(new TableInfo.ForeignKey("data_provider_table", "CASCADE", "NO ACTION", Arrays.asList("data_provider_id"), Arrays.asList("identifier")));
        _foreignKeysLastFullSuccessfulDataSyncDateTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesLastFullSuccessfulDataSyncDateTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastFullSuccessfulDataSyncDateTable = new TableInfo("last_full_successful_data_sync_date_table", _columnsLastFullSuccessfulDataSyncDateTable, _foreignKeysLastFullSuccessfulDataSyncDateTable, _indicesLastFullSuccessfulDataSyncDateTable);
        final TableInfo _existingLastFullSuccessfulDataSyncDateTable = TableInfo.read(_db, "last_full_successful_data_sync_date_table");
        if (!_infoLastFullSuccessfulDataSyncDateTable.equals(_existingLastFullSuccessfulDataSyncDateTable)) {
          return new RoomOpenHelper.ValidationResult(false, "last_full_successful_data_sync_date_table(org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDate).\n"
                  + " Expected:\n" + _infoLastFullSuccessfulDataSyncDateTable + "\n"
                  + " Found:\n" + _existingLastFullSuccessfulDataSyncDateTable);
        }
        // Two key columns, one cascading foreign key on the provenance side and an index on the
        // target side.
        final HashMap<String, TableInfo.Column> _columnsProvenanceAssociationRecord = new HashMap<String, TableInfo.Column>(2);
        _columnsProvenanceAssociationRecord.put("target_record_identifier", new TableInfo.Column("target_record_identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvenanceAssociationRecord.put("provenance_record_identifier", new TableInfo.Column("provenance_record_identifier", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvenanceAssociationRecord = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysProvenanceAssociationRecord.add(new TableInfo.ForeignKey("encrypted_fhir_record_table", "CASCADE", "NO ACTION", Arrays.asList("provenance_record_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesProvenanceAssociationRecord = new HashSet<TableInfo.Index>(1);
        _indicesProvenanceAssociationRecord.add(new TableInfo.Index("index_provenance_association_record_target_record_identifier", false, Arrays.asList("target_record_identifier")));
        final TableInfo _infoProvenanceAssociationRecord = new TableInfo("provenance_association_record", _columnsProvenanceAssociationRecord, _foreignKeysProvenanceAssociationRecord, _indicesProvenanceAssociationRecord);
        final TableInfo _existingProvenanceAssociationRecord = TableInfo.read(_db, "provenance_association_record");
        if (!_infoProvenanceAssociationRecord.equals(_existingProvenanceAssociationRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "provenance_association_record(org.bralaren.android.phr.data.fhir.datagroup.models.provenance.ProvenanceAssociationRecord).\n"
                  + " Expected:\n" + _infoProvenanceAssociationRecord + "\n"
                  + " Found:\n" + _existingProvenanceAssociationRecord);
        }
        // The same shape as the block above, for unreadable provenance records.
        final HashMap<String, TableInfo.Column> _columnsProvenanceUnreadableAssociationRecord = new HashMap<String, TableInfo.Column>(2);
        _columnsProvenanceUnreadableAssociationRecord.put("target_record_identifier", new TableInfo.Column("target_record_identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProvenanceUnreadableAssociationRecord.put("provenance_unreadable_record_identifier", new TableInfo.Column("provenance_unreadable_record_identifier", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvenanceUnreadableAssociationRecord = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysProvenanceUnreadableAssociationRecord.add(new TableInfo.ForeignKey("encrypted_unreadable_fhir_record_table", "CASCADE", "NO ACTION", Arrays.asList("provenance_unreadable_record_identifier"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesProvenanceUnreadableAssociationRecord = new HashSet<TableInfo.Index>(1);
        _indicesProvenanceUnreadableAssociationRecord.add(new TableInfo.Index("index_provenance_unreadable_association_record_target_record_identifier", false, Arrays.asList("target_record_identifier")));
        final TableInfo _infoProvenanceUnreadableAssociationRecord = new TableInfo("provenance_unreadable_association_record", _columnsProvenanceUnreadableAssociationRecord, _foreignKeysProvenanceUnreadableAssociationRecord, _indicesProvenanceUnreadableAssociationRecord);
        final TableInfo _existingProvenanceUnreadableAssociationRecord = TableInfo.read(_db, "provenance_unreadable_association_record");
        if (!_infoProvenanceUnreadableAssociationRecord.equals(_existingProvenanceUnreadableAssociationRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "provenance_unreadable_association_record(org.bralaren.android.phr.data.fhir.datagroup.models.provenance.ProvenanceUnreadableAssociationRecord).\n"
                  + " Expected:\n" + _infoProvenanceUnreadableAssociationRecord + "\n"
                  + " Found:\n" + _existingProvenanceUnreadableAssociationRecord);
        }
        // Key positions log_identifier 1 and user_id 2, plus a unique index over the reverse pair.
        final HashMap<String, TableInfo.Column> _columnsTimelineLogTable = new HashMap<String, TableInfo.Column>(3);
        _columnsTimelineLogTable.put("log_identifier", new TableInfo.Column("log_identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineLogTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineLogTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineLogTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTimelineLogTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesTimelineLogTable = new HashSet<TableInfo.Index>(1);
        _indicesTimelineLogTable.add(new TableInfo.Index("index_timeline_log_table_user_id_log_identifier", true, Arrays.asList("user_id", "log_identifier")));
        final TableInfo _infoTimelineLogTable = new TableInfo("timeline_log_table", _columnsTimelineLogTable, _foreignKeysTimelineLogTable, _indicesTimelineLogTable);
        final TableInfo _existingTimelineLogTable = TableInfo.read(_db, "timeline_log_table");
        if (!_infoTimelineLogTable.equals(_existingTimelineLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "timeline_log_table(org.bralaren.android.phr.data.log.timeline.TimelineLog).\n"
                  + " Expected:\n" + _infoTimelineLogTable + "\n"
                  + " Found:\n" + _existingTimelineLogTable);
        }
        // The sync log layout with issuer_identifiers as the nullable list column.
        final HashMap<String, TableInfo.Column> _columnsIssuerSyncLog = new HashMap<String, TableInfo.Column>(5);
        _columnsIssuerSyncLog.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerSyncLog.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerSyncLog.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerSyncLog.put("issuer_identifiers", new TableInfo.Column("issuer_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerSyncLog.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIssuerSyncLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIssuerSyncLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIssuerSyncLog = new TableInfo("issuer_sync_log", _columnsIssuerSyncLog, _foreignKeysIssuerSyncLog, _indicesIssuerSyncLog);
        final TableInfo _existingIssuerSyncLog = TableInfo.read(_db, "issuer_sync_log");
        if (!_infoIssuerSyncLog.equals(_existingIssuerSyncLog)) {
          return new RoomOpenHelper.ValidationResult(false, "issuer_sync_log(org.bralaren.android.phr.data.log.issuersync.IssuerSyncLog).\n"
                  + " Expected:\n" + _infoIssuerSyncLog + "\n"
                  + " Found:\n" + _existingIssuerSyncLog);
        }
        // The sync log layout with site_identifiers as the nullable list column.
        final HashMap<String, TableInfo.Column> _columnsSiteSyncLog = new HashMap<String, TableInfo.Column>(5);
        _columnsSiteSyncLog.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteSyncLog.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteSyncLog.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteSyncLog.put("site_identifiers", new TableInfo.Column("site_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteSyncLog.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSiteSyncLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSiteSyncLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSiteSyncLog = new TableInfo("site_sync_log", _columnsSiteSyncLog, _foreignKeysSiteSyncLog, _indicesSiteSyncLog);
        final TableInfo _existingSiteSyncLog = TableInfo.read(_db, "site_sync_log");
        if (!_infoSiteSyncLog.equals(_existingSiteSyncLog)) {
          return new RoomOpenHelper.ValidationResult(false, "site_sync_log(org.bralaren.android.phr.data.log.sitesync.SiteSyncLog).\n"
                  + " Expected:\n" + _infoSiteSyncLog + "\n"
                  + " Found:\n" + _existingSiteSyncLog);
        }
        // The sync log layout with vaccine_identifiers as the nullable list column.
        final HashMap<String, TableInfo.Column> _columnsVaccineSyncLogTable = new HashMap<String, TableInfo.Column>(5);
        _columnsVaccineSyncLogTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineSyncLogTable.put("sync_time", new TableInfo.Column("sync_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineSyncLogTable.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineSyncLogTable.put("vaccine_identifiers", new TableInfo.Column("vaccine_identifiers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineSyncLogTable.put("failure_message", new TableInfo.Column("failure_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVaccineSyncLogTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVaccineSyncLogTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVaccineSyncLogTable = new TableInfo("vaccine_sync_log_table", _columnsVaccineSyncLogTable, _foreignKeysVaccineSyncLogTable, _indicesVaccineSyncLogTable);
        final TableInfo _existingVaccineSyncLogTable = TableInfo.read(_db, "vaccine_sync_log_table");
        if (!_infoVaccineSyncLogTable.equals(_existingVaccineSyncLogTable)) {
          return new RoomOpenHelper.ValidationResult(false, "vaccine_sync_log_table(org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLog).\n"
                  + " Expected:\n" + _infoVaccineSyncLogTable + "\n"
                  + " Found:\n" + _existingVaccineSyncLogTable);
        }
        // Nine columns, no keys to other tables and no indices. The two shared_*_record_ids
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsSingleAuthorizationLaunchRequestTable = new HashMap<String, TableInfo.Column>(9);
        _columnsSingleAuthorizationLaunchRequestTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("requested_vc_types", new TableInfo.Column("requested_vc_types", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("client_application_validation", new TableInfo.Column("client_application_validation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("encryption_public_key_bytes", new TableInfo.Column("encryption_public_key_bytes", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("expiration", new TableInfo.Column("expiration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("shared_vc_record_ids", new TableInfo.Column("shared_vc_record_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSingleAuthorizationLaunchRequestTable.put("shared_shl_record_ids", new TableInfo.Column("shared_shl_record_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSingleAuthorizationLaunchRequestTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSingleAuthorizationLaunchRequestTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSingleAuthorizationLaunchRequestTable = new TableInfo("single_authorization_launch_request_table", _columnsSingleAuthorizationLaunchRequestTable, _foreignKeysSingleAuthorizationLaunchRequestTable, _indicesSingleAuthorizationLaunchRequestTable);
        final TableInfo _existingSingleAuthorizationLaunchRequestTable = TableInfo.read(_db, "single_authorization_launch_request_table");
        if (!_infoSingleAuthorizationLaunchRequestTable.equals(_existingSingleAuthorizationLaunchRequestTable)) {
          return new RoomOpenHelper.ValidationResult(false, "single_authorization_launch_request_table(org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest).\n"
                  + " Expected:\n" + _infoSingleAuthorizationLaunchRequestTable + "\n"
                  + " Found:\n" + _existingSingleAuthorizationLaunchRequestTable);
        }
        // One unique index over (system, code), in that order.
        final HashMap<String, TableInfo.Column> _columnsClientApplicationRegistryFhirCodeEntryTable = new HashMap<String, TableInfo.Column>(5);
        _columnsClientApplicationRegistryFhirCodeEntryTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationRegistryFhirCodeEntryTable.put("system", new TableInfo.Column("system", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationRegistryFhirCodeEntryTable.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationRegistryFhirCodeEntryTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientApplicationRegistryFhirCodeEntryTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientApplicationRegistryFhirCodeEntryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientApplicationRegistryFhirCodeEntryTable = new HashSet<TableInfo.Index>(1);
        _indicesClientApplicationRegistryFhirCodeEntryTable.add(new TableInfo.Index("index_client_application_registry_fhir_code_entry_table_system_code", true, Arrays.asList("system", "code")));
        final TableInfo _infoClientApplicationRegistryFhirCodeEntryTable = new TableInfo("client_application_registry_fhir_code_entry_table", _columnsClientApplicationRegistryFhirCodeEntryTable, _foreignKeysClientApplicationRegistryFhirCodeEntryTable, _indicesClientApplicationRegistryFhirCodeEntryTable);
        final TableInfo _existingClientApplicationRegistryFhirCodeEntryTable = TableInfo.read(_db, "client_application_registry_fhir_code_entry_table");
        if (!_infoClientApplicationRegistryFhirCodeEntryTable.equals(_existingClientApplicationRegistryFhirCodeEntryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "client_application_registry_fhir_code_entry_table(org.bralaren.android.phr.data.interapp.models.ClientApplicationRegistryFHIRCodeEntry).\n"
                  + " Expected:\n" + _infoClientApplicationRegistryFhirCodeEntryTable + "\n"
                  + " Found:\n" + _existingClientApplicationRegistryFhirCodeEntryTable);
        }
        // 11 columns. logo_uri, thumbnail_logo_uri, middle_line and bottom_line are the nullable
        // ones.
        final HashMap<String, TableInfo.Column> _columnsSiteTable = new HashMap<String, TableInfo.Column>(11);
        _columnsSiteTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("provider_ids", new TableInfo.Column("provider_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("modified_date", new TableInfo.Column("modified_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("logo_uri", new TableInfo.Column("logo_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("thumbnail_logo_uri", new TableInfo.Column("thumbnail_logo_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("top_line", new TableInfo.Column("top_line", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("middle_line", new TableInfo.Column("middle_line", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("bottom_line", new TableInfo.Column("bottom_line", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("search_metadata", new TableInfo.Column("search_metadata", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSiteTable.put("authentication_allowed", new TableInfo.Column("authentication_allowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSiteTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSiteTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSiteTable = new TableInfo("site_table", _columnsSiteTable, _foreignKeysSiteTable, _indicesSiteTable);
        final TableInfo _existingSiteTable = TableInfo.read(_db, "site_table");
        if (!_infoSiteTable.equals(_existingSiteTable)) {
          return new RoomOpenHelper.ValidationResult(false, "site_table(org.bralaren.android.phr.data.dataprovider.Site).\n"
                  + " Expected:\n" + _infoSiteTable + "\n"
                  + " Found:\n" + _existingSiteTable);
        }
        // No foreign keys or indices. The cascade to issuer_identity_table is checked in that
        // table's block.
        final HashMap<String, TableInfo.Column> _columnsIssuerTable = new HashMap<String, TableInfo.Column>(7);
        _columnsIssuerTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerTable.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerTable.put("modified_date", new TableInfo.Column("modified_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerTable.put("logo_uri", new TableInfo.Column("logo_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerTable.put("thumbnail_logo_uri", new TableInfo.Column("thumbnail_logo_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerTable.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIssuerTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIssuerTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIssuerTable = new TableInfo("issuer_table", _columnsIssuerTable, _foreignKeysIssuerTable, _indicesIssuerTable);
        final TableInfo _existingIssuerTable = TableInfo.read(_db, "issuer_table");
        if (!_infoIssuerTable.equals(_existingIssuerTable)) {
          return new RoomOpenHelper.ValidationResult(false, "issuer_table(org.bralaren.android.phr.data.dataprovider.Issuer).\n"
                  + " Expected:\n" + _infoIssuerTable + "\n"
                  + " Found:\n" + _existingIssuerTable);
        }
        // The cascading foreign key uses issuer_identity as the child column and
        // issuer_table.identifier as the parent.
        final HashMap<String, TableInfo.Column> _columnsIssuerIdentityTable = new HashMap<String, TableInfo.Column>(2);
        _columnsIssuerIdentityTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIssuerIdentityTable.put("issuer_identity", new TableInfo.Column("issuer_identity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIssuerIdentityTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysIssuerIdentityTable.add(new TableInfo.ForeignKey("issuer_table", "CASCADE", "NO ACTION", Arrays.asList("issuer_identity"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesIssuerIdentityTable = new HashSet<TableInfo.Index>(1);
        _indicesIssuerIdentityTable.add(new TableInfo.Index("index_issuer_identity_table_issuer_identity", false, Arrays.asList("issuer_identity")));
        final TableInfo _infoIssuerIdentityTable = new TableInfo("issuer_identity_table", _columnsIssuerIdentityTable, _foreignKeysIssuerIdentityTable, _indicesIssuerIdentityTable);
        final TableInfo _existingIssuerIdentityTable = TableInfo.read(_db, "issuer_identity_table");
        if (!_infoIssuerIdentityTable.equals(_existingIssuerIdentityTable)) {
          return new RoomOpenHelper.ValidationResult(false, "issuer_identity_table(org.bralaren.android.phr.data.dataprovider.IssuerIdentity).\n"
                  + " Expected:\n" + _infoIssuerIdentityTable + "\n"
                  + " Found:\n" + _existingIssuerIdentityTable);
        }
        // Key positions data_provider_identifier 1 and user_id 2, one cascading foreign key to
        // user_table and a unique index over the reverse pair.
        final HashMap<String, TableInfo.Column> _columnsDataProviderMigrationTable = new HashMap<String, TableInfo.Column>(5);
        _columnsDataProviderMigrationTable.put("data_provider_identifier", new TableInfo.Column("data_provider_identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderMigrationTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderMigrationTable.put("previous_fhir_version", new TableInfo.Column("previous_fhir_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderMigrationTable.put("new_fhir_version", new TableInfo.Column("new_fhir_version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProviderMigrationTable.put("create_date", new TableInfo.Column("create_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProviderMigrationTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDataProviderMigrationTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataProviderMigrationTable = new HashSet<TableInfo.Index>(1);
        _indicesDataProviderMigrationTable.add(new TableInfo.Index("index_data_provider_migration_table_user_id_data_provider_identifier", true, Arrays.asList("user_id", "data_provider_identifier")));
        final TableInfo _infoDataProviderMigrationTable = new TableInfo("data_provider_migration_table", _columnsDataProviderMigrationTable, _foreignKeysDataProviderMigrationTable, _indicesDataProviderMigrationTable);
        final TableInfo _existingDataProviderMigrationTable = TableInfo.read(_db, "data_provider_migration_table");
        if (!_infoDataProviderMigrationTable.equals(_existingDataProviderMigrationTable)) {
          return new RoomOpenHelper.ValidationResult(false, "data_provider_migration_table(org.bralaren.android.phr.data.dataprovider.DataProviderMigration).\n"
                  + " Expected:\n" + _infoDataProviderMigrationTable + "\n"
                  + " Found:\n" + _existingDataProviderMigrationTable);
        }
        // Only cvx_code and identifier are required, and no indices are expected.
        final HashMap<String, TableInfo.Column> _columnsVaccineTable = new HashMap<String, TableInfo.Column>(6);
        _columnsVaccineTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineTable.put("cvx_code", new TableInfo.Column("cvx_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineTable.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineTable.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineTable.put("short_description", new TableInfo.Column("short_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVaccineTable.put("commonhealth_description", new TableInfo.Column("commonhealth_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVaccineTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVaccineTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVaccineTable = new TableInfo("vaccine_table", _columnsVaccineTable, _foreignKeysVaccineTable, _indicesVaccineTable);
        final TableInfo _existingVaccineTable = TableInfo.read(_db, "vaccine_table");
        if (!_infoVaccineTable.equals(_existingVaccineTable)) {
          return new RoomOpenHelper.ValidationResult(false, "vaccine_table(org.bralaren.android.phr.data.vaccine.Vaccine).\n"
                  + " Expected:\n" + _infoVaccineTable + "\n"
                  + " Found:\n" + _existingVaccineTable);
        }
        // Both columns belong to the key: user_id at position 1 and consented_at at position 2.
        final HashMap<String, TableInfo.Column> _columnsPrivacyPolicyConsentTable = new HashMap<String, TableInfo.Column>(2);
        _columnsPrivacyPolicyConsentTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivacyPolicyConsentTable.put("consented_at", new TableInfo.Column("consented_at", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivacyPolicyConsentTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPrivacyPolicyConsentTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesPrivacyPolicyConsentTable = new HashSet<TableInfo.Index>(1);
        _indicesPrivacyPolicyConsentTable.add(new TableInfo.Index("index_privacy_policy_consent_table_user_id", false, Arrays.asList("user_id")));
        final TableInfo _infoPrivacyPolicyConsentTable = new TableInfo("privacy_policy_consent_table", _columnsPrivacyPolicyConsentTable, _foreignKeysPrivacyPolicyConsentTable, _indicesPrivacyPolicyConsentTable);
        final TableInfo _existingPrivacyPolicyConsentTable = TableInfo.read(_db, "privacy_policy_consent_table");
        if (!_infoPrivacyPolicyConsentTable.equals(_existingPrivacyPolicyConsentTable)) {
          return new RoomOpenHelper.ValidationResult(false, "privacy_policy_consent_table(org.bralaren.android.phr.data.user.PrivacyPolicyConsent).\n"
                  + " Expected:\n" + _infoPrivacyPolicyConsentTable + "\n"
                  + " Found:\n" + _existingPrivacyPolicyConsentTable);
        }
        // One cascading foreign key to user_table. data_group_id is required but unlinked.
        final HashMap<String, TableInfo.Column> _columnsEncryptedShlTable = new HashMap<String, TableInfo.Column>(7);
        _columnsEncryptedShlTable.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedShlTable.put("data_group_id", new TableInfo.Column("data_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedShlTable.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedShlTable.put("issued_time", new TableInfo.Column("issued_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedShlTable.put("fetched_time", new TableInfo.Column("fetched_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedShlTable.put("encrypted_shl_data", new TableInfo.Column("encrypted_shl_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptedShlTable.put("digest", new TableInfo.Column("digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptedShlTable = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEncryptedShlTable.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesEncryptedShlTable = new HashSet<TableInfo.Index>(1);
        _indicesEncryptedShlTable.add(new TableInfo.Index("index_encrypted_shl_table_user_id", false, Arrays.asList("user_id")));
        final TableInfo _infoEncryptedShlTable = new TableInfo("encrypted_shl_table", _columnsEncryptedShlTable, _foreignKeysEncryptedShlTable, _indicesEncryptedShlTable);
        final TableInfo _existingEncryptedShlTable = TableInfo.read(_db, "encrypted_shl_table");
        if (!_infoEncryptedShlTable.equals(_existingEncryptedShlTable)) {
          return new RoomOpenHelper.ValidationResult(false, "encrypted_shl_table(org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL).\n"
                  + " Expected:\n" + _infoEncryptedShlTable + "\n"
                  + " Found:\n" + _existingEncryptedShlTable);
        }
        // Three cascading foreign keys, like data_proxy_for_vc. This is the last table checked, so
        // passing here means every earlier block passed too.
        final HashMap<String, TableInfo.Column> _columnsDataProxyForShl = new HashMap<String, TableInfo.Column>(8);
        _columnsDataProxyForShl.put("data_group_id", new TableInfo.Column("data_group_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("shl_id", new TableInfo.Column("shl_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("data_group_source_id", new TableInfo.Column("data_group_source_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("issued_time", new TableInfo.Column("issued_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("encrypted_dek", new TableInfo.Column("encrypted_dek", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("shl_digest", new TableInfo.Column("shl_digest", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataProxyForShl.put("shl_type", new TableInfo.Column("shl_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataProxyForShl = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysDataProxyForShl.add(new TableInfo.ForeignKey("read_data_group_table", "CASCADE", "NO ACTION", Arrays.asList("data_group_id"), Arrays.asList("identifier")));
        _foreignKeysDataProxyForShl.add(new TableInfo.ForeignKey("encrypted_shl_table", "CASCADE", "NO ACTION", Arrays.asList("shl_id"), Arrays.asList("identifier")));
        _foreignKeysDataProxyForShl.add(new TableInfo.ForeignKey("user_table", "CASCADE", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("identifier")));
        final HashSet<TableInfo.Index> _indicesDataProxyForShl = new HashSet<TableInfo.Index>(1);
        _indicesDataProxyForShl.add(new TableInfo.Index("index_data_proxy_for_shl_user_id", false, Arrays.asList("user_id")));
        final TableInfo _infoDataProxyForShl = new TableInfo("data_proxy_for_shl", _columnsDataProxyForShl, _foreignKeysDataProxyForShl, _indicesDataProxyForShl);
        final TableInfo _existingDataProxyForShl = TableInfo.read(_db, "data_proxy_for_shl");
        if (!_infoDataProxyForShl.equals(_existingDataProxyForShl)) {
          return new RoomOpenHelper.ValidationResult(false, "data_proxy_for_shl(org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedSHL).\n"
                  + " Expected:\n" + _infoDataProxyForShl + "\n"
                  + " Found:\n" + _existingDataProxyForShl);
        }
        // Reached only when all 58 tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "093243d2d6e00280a6cf1d0d7a80b97a", "75535fb106d8176b6575676ccbcc57f6");
    // Only the context, the file name and the callback are passed on. The framework
    // SQLiteOpenHelper treats a null name as an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, so another SQLite implementation can be plugged in.
    // Whatever helper it returns handles every connection this database opens.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every entity table, in the same order as createAllTables. An observer that names a table
  // missing from this list is rejected, so a new table has to be added here before a query over it
  // can be observed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS tables, so there is no shadow-table mapping.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views, so there is no view-to-table mapping.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_table","screen_lock_table","data_provider_auth_state_database_reference_table","providers_sync_log","data_provider_table","key_value_store_table","authorization_launch_request_table","authorization_consent_table","authorization_response_code_table","connection_table","data_query_request_log_table","client_application_table","client_applications_sync_log","provider_auth_log","data_proxy_for_fhir_record_table","encrypted_fhir_record_table","read_data_group_table","write_data_group_table","encrypted_unreadable_fhir_record_table","data_proxy_for_unreadable_fhir_record_table","convert_unreadable_data_log","data_query_response_log_table","data_migration_log","screen_lock_attempt_table","data_sync_status_table","data_sync_fetch_status_table","encrypted_data_sync_cache_table","data_query_returned_record_log_table","client_application_metadata_table","data_group_sync_log_table","encrypted_fhir_record_hashed_code_table","read_data_group_update_event_table","interapp_notification_subscription_table","ch_did_table","encrypted_verifiable_credential_table","encrypted_verifiable_credential_type_table","data_proxy_for_vc","cloud_authorization_consent_table","cloud_connection_table","encrypted_mhealth_record_table","data_proxy_for_mhealth_record_table","last_full_successful_data_sync_date_table","provenance_association_record","provenance_unreadable_association_record","timeline_log_table","issuer_sync_log","site_sync_log","vaccine_sync_log_table","single_authorization_launch_request_table","client_application_registry_fhir_code_entry_table","site_table","issuer_table","issuer_identity_table","data_provider_migration_table","vaccine_table","privacy_policy_consent_table","encrypted_shl_table","data_proxy_for_shl");
  }

  // Deletes every row of every entity table but keeps the schema, then checkpoints and vacuums the
  // file. Table order matters only where a foreign key uses RESTRICT, because CASCADE actions may
  // already have removed child rows before their own DELETE runs.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed in the
    // builder. Deleting 58 tables and vacuuming can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // Turning foreign keys off has to happen before beginTransaction, because SQLite ignores
      // changes to foreign_keys inside a transaction. With enforcement off, CASCADE actions do not
      // run either, which does no harm here because every table gets its own DELETE.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // super.beginTransaction goes through RoomDatabase, which also brings the invalidation
      // tracker's triggers up to date before the writes, unlike calling _db.beginTransaction
      // directly.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting the users first cascades to every table with an ON DELETE CASCADE key to
      // user_table, so several of the later DELETEs find fewer rows or none.
      _db.execSQL("DELETE FROM `user_table`");
      _db.execSQL("DELETE FROM `screen_lock_table`");
      _db.execSQL("DELETE FROM `data_provider_auth_state_database_reference_table`");
      _db.execSQL("DELETE FROM `providers_sync_log`");
      // Deleting providers cascades to last_full_successful_data_sync_date_table, which also
      // cascades from user_table.
      _db.execSQL("DELETE FROM `data_provider_table`");
      _db.execSQL("DELETE FROM `key_value_store_table`");
      _db.execSQL("DELETE FROM `authorization_launch_request_table`");
      _db.execSQL("DELETE FROM `authorization_consent_table`");
      _db.execSQL("DELETE FROM `authorization_response_code_table`");
      _db.execSQL("DELETE FROM `connection_table`");
      _db.execSQL("DELETE FROM `data_query_request_log_table`");
      _db.execSQL("DELETE FROM `client_application_table`");
      _db.execSQL("DELETE FROM `client_applications_sync_log`");
      _db.execSQL("DELETE FROM `provider_auth_log`");
      _db.execSQL("DELETE FROM `data_proxy_for_fhir_record_table`");
      _db.execSQL("DELETE FROM `encrypted_fhir_record_table`");
      // Deleting the read data groups cascades into connections (and from them the subscriptions),
      // the proxy tables that reference groups, update events and cloud connections.
      _db.execSQL("DELETE FROM `read_data_group_table`");
      _db.execSQL("DELETE FROM `write_data_group_table`");
      _db.execSQL("DELETE FROM `encrypted_unreadable_fhir_record_table`");
      _db.execSQL("DELETE FROM `data_proxy_for_unreadable_fhir_record_table`");
      _db.execSQL("DELETE FROM `convert_unreadable_data_log`");
      _db.execSQL("DELETE FROM `data_query_response_log_table`");
      _db.execSQL("DELETE FROM `data_migration_log`");
      _db.execSQL("DELETE FROM `screen_lock_attempt_table`");
      // These three run child first, unlike the create order. Cache rows point at fetch-status and
      // status rows, and fetch-status rows point at status rows, all with ON DELETE RESTRICT.
      // SQLite applies RESTRICT when the parent row is deleted rather than at COMMIT, so
      // defer_foreign_keys does not cover it.
      _db.execSQL("DELETE FROM `encrypted_data_sync_cache_table`");
      _db.execSQL("DELETE FROM `data_sync_fetch_status_table`");
      _db.execSQL("DELETE FROM `data_sync_status_table`");
      // DELETE leaves sqlite_sequence alone, so identifiers issued after the clear keep counting
      // up from the previous maximum.
      _db.execSQL("DELETE FROM `data_query_returned_record_log_table`");
      _db.execSQL("DELETE FROM `client_application_metadata_table`");
      _db.execSQL("DELETE FROM `data_group_sync_log_table`");
      _db.execSQL("DELETE FROM `encrypted_fhir_record_hashed_code_table`");
      _db.execSQL("DELETE FROM `read_data_group_update_event_table`");
      _db.execSQL("DELETE FROM `interapp_notification_subscription_table`");
      _db.execSQL("DELETE FROM `ch_did_table`");
      _db.execSQL("DELETE FROM `encrypted_verifiable_credential_table`");
      _db.execSQL("DELETE FROM `encrypted_verifiable_credential_type_table`");
      _db.execSQL("DELETE FROM `data_proxy_for_vc`");
      _db.execSQL("DELETE FROM `cloud_authorization_consent_table`");
      _db.execSQL("DELETE FROM `cloud_connection_table`");
      _db.execSQL("DELETE FROM `encrypted_mhealth_record_table`");
      _db.execSQL("DELETE FROM `data_proxy_for_mhealth_record_table`");
      _db.execSQL("DELETE FROM `last_full_successful_data_sync_date_table`");
      _db.execSQL("DELETE FROM `provenance_association_record`");
      _db.execSQL("DELETE FROM `provenance_unreadable_association_record`");
      _db.execSQL("DELETE FROM `timeline_log_table`");
      _db.execSQL("DELETE FROM `issuer_sync_log`");
      _db.execSQL("DELETE FROM `site_sync_log`");
      _db.execSQL("DELETE FROM `vaccine_sync_log_table`");
      _db.execSQL("DELETE FROM `single_authorization_launch_request_table`");
      _db.execSQL("DELETE FROM `client_application_registry_fhir_code_entry_table`");
      _db.execSQL("DELETE FROM `site_table`");
      _db.execSQL("DELETE FROM `issuer_table`");
      _db.execSQL("DELETE FROM `issuer_identity_table`");
      _db.execSQL("DELETE FROM `data_provider_migration_table`");
      _db.execSQL("DELETE FROM `vaccine_table`");
      _db.execSQL("DELETE FROM `privacy_policy_consent_table`");
      _db.execSQL("DELETE FROM `encrypted_shl_table`");
      _db.execSQL("DELETE FROM `data_proxy_for_shl`");
      // Without this call endTransaction rolls back, so a DELETE that throws leaves every table as
      // it was.
      super.setTransactionSuccessful();
    } finally {
      // super.endTransaction also tells the invalidation tracker to refresh, so observers see the
      // emptied tables. It runs on the failure path too.
      super.endTransaction();
      // Enforcement comes back on for older devices after the transaction, whether or not the
      // deletes succeeded.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies committed pages back into the main file. The cursor is closed
      // at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had a transaction open around this
      // call, endTransaction did not close it and the file is not vacuumed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The first call builds the DAO and later calls return the same instance. Every getter below
  // follows this shape, differing only in the field and the _Impl class.
  @Override
  public ReadDataGroupSyncLogDao getReadDataGroupSyncLogDao() {
    // Fast path: a non-null volatile read needs no lock.
    if (_readDataGroupSyncLogDao != null) {
      return _readDataGroupSyncLogDao;
    } else {
      // The lock is the database object itself. Any other synchronized(this) code on this instance
      // waits while a DAO is being built, and all 45 getters share that one lock.
      synchronized(this) {
        // Checked again under the lock because another thread may have built the DAO between the
        // unlocked check and taking the lock. Without this check two instances could be created,
        // and one would replace the other.
        if(_readDataGroupSyncLogDao == null) {
          _readDataGroupSyncLogDao = new ReadDataGroupSyncLogDao_Impl(this);
        }
        // Returned while still holding the lock, so the value is the one this thread saw or wrote
        // under it.
        return _readDataGroupSyncLogDao;
      }
    }
  }

  // Nothing in this class resets the field, so clearAllTables leaves this same object in place for
  // later calls.
  @Override
  public ReadDataGroupUpdateEventDao getReadDataGroupUpdateEventDao() {
    if (_readDataGroupUpdateEventDao != null) {
      return _readDataGroupUpdateEventDao;
    } else {
      synchronized(this) {
        if(_readDataGroupUpdateEventDao == null) {
          _readDataGroupUpdateEventDao = new ReadDataGroupUpdateEventDao_Impl(this);
        }
        return _readDataGroupUpdateEventDao;
      }
    }
  }

  @Override
  public InterappNotificationSubscriptionDao getInterappNotificationSubscriptionDao() {
    if (_interappNotificationSubscriptionDao != null) {
      return _interappNotificationSubscriptionDao;
    } else {
      synchronized(this) {
        if(_interappNotificationSubscriptionDao == null) {
          _interappNotificationSubscriptionDao = new InterappNotificationSubscriptionDao_Impl(this);
        }
        return _interappNotificationSubscriptionDao;
      }
    }
  }

  // Reads and writes _dIDDao, whose mixed casing differs from the getter's.
  @Override
  public DIDDao getDIDDao() {
    if (_dIDDao != null) {
      return _dIDDao;
    } else {
      synchronized(this) {
        if(_dIDDao == null) {
          _dIDDao = new DIDDao_Impl(this);
        }
        return _dIDDao;
      }
    }
  }

  @Override
  public VerifiableCredentialDao getVerifiableCredentialDao() {
    if (_verifiableCredentialDao != null) {
      return _verifiableCredentialDao;
    } else {
      synchronized(this) {
        if(_verifiableCredentialDao == null) {
          _verifiableCredentialDao = new VerifiableCredentialDao_Impl(this);
        }
        return _verifiableCredentialDao;
      }
    }
  }

  // The shared lock is contended only while some DAO is first being built. After that, every call
  // returns through the unlocked branch.
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ScreenLockDao getScreenLockDao() {
    if (_screenLockDao != null) {
      return _screenLockDao;
    } else {
      synchronized(this) {
        if(_screenLockDao == null) {
          _screenLockDao = new ScreenLockDao_Impl(this);
        }
        return _screenLockDao;
      }
    }
  }

  // The getter spells Smart where the return type spells SMART.
  @Override
  public SMARTDataProviderAuthStateDatabaseReferenceDao getSmartDataProviderAuthStateDatabaseReferenceDao() {
    if (_smartDataProviderAuthStateDatabaseReferenceDao != null) {
      return _smartDataProviderAuthStateDatabaseReferenceDao;
    } else {
      synchronized(this) {
        if(_smartDataProviderAuthStateDatabaseReferenceDao == null) {
          _smartDataProviderAuthStateDatabaseReferenceDao = new SMARTDataProviderAuthStateDatabaseReferenceDao_Impl(this);
        }
        return _smartDataProviderAuthStateDatabaseReferenceDao;
      }
    }
  }

  @Override
  public DataSyncStatusDao getDataSyncStatusDao() {
    if (_dataSyncStatusDao != null) {
      return _dataSyncStatusDao;
    } else {
      synchronized(this) {
        if(_dataSyncStatusDao == null) {
          _dataSyncStatusDao = new DataSyncStatusDao_Impl(this);
        }
        return _dataSyncStatusDao;
      }
    }
  }

  @Override
  public ProvidersSyncLogDao getProvidersSyncLogDao() {
    if (_providersSyncLogDao != null) {
      return _providersSyncLogDao;
    } else {
      synchronized(this) {
        if(_providersSyncLogDao == null) {
          _providersSyncLogDao = new ProvidersSyncLogDao_Impl(this);
        }
        return _providersSyncLogDao;
      }
    }
  }

  @Override
  public DataProviderDao getDataProviderDao() {
    if (_dataProviderDao != null) {
      return _dataProviderDao;
    } else {
      synchronized(this) {
        if(_dataProviderDao == null) {
          _dataProviderDao = new DataProviderDao_Impl(this);
        }
        return _dataProviderDao;
      }
    }
  }

  // The same build-once shape, for the DAO taken from the common key-value store package.
  @Override
  public KeyValueEntryDao getKeyValueEntryDao() {
    if (_keyValueEntryDao != null) {
      return _keyValueEntryDao;
    } else {
      synchronized(this) {
        if(_keyValueEntryDao == null) {
          _keyValueEntryDao = new KeyValueEntryDao_Impl(this);
        }
        return _keyValueEntryDao;
      }
    }
  }

  @Override
  public AuthorizationLaunchRequestDao getAuthorizationLaunchRequestDao() {
    if (_authorizationLaunchRequestDao != null) {
      return _authorizationLaunchRequestDao;
    } else {
      synchronized(this) {
        if(_authorizationLaunchRequestDao == null) {
          _authorizationLaunchRequestDao = new AuthorizationLaunchRequestDao_Impl(this);
        }
        return _authorizationLaunchRequestDao;
      }
    }
  }

  @Override
  public AuthorizationConsentDao getAuthorizationConsentDao() {
    if (_authorizationConsentDao != null) {
      return _authorizationConsentDao;
    } else {
      synchronized(this) {
        if(_authorizationConsentDao == null) {
          _authorizationConsentDao = new AuthorizationConsentDao_Impl(this);
        }
        return _authorizationConsentDao;
      }
    }
  }

  @Override
  public AuthorizationResponseCodeDao getAuthorizationResponseCodeDao() {
    if (_authorizationResponseCodeDao != null) {
      return _authorizationResponseCodeDao;
    } else {
      synchronized(this) {
        if(_authorizationResponseCodeDao == null) {
          _authorizationResponseCodeDao = new AuthorizationResponseCodeDao_Impl(this);
        }
        return _authorizationResponseCodeDao;
      }
    }
  }

  // If the DAO constructor throws, the field stays null and the next call tries again, since the
  // assignment happens only after construction succeeds.
  @Override
  public ConnectionDao getConnectionDao() {
    if (_connectionDao != null) {
      return _connectionDao;
    } else {
      synchronized(this) {
        if(_connectionDao == null) {
          _connectionDao = new ConnectionDao_Impl(this);
        }
        return _connectionDao;
      }
    }
  }

  @Override
  public DataQueryRequestLogDao getDataQueryRequestLogDao() {
    if (_dataQueryRequestLogDao != null) {
      return _dataQueryRequestLogDao;
    } else {
      synchronized(this) {
        if(_dataQueryRequestLogDao == null) {
          _dataQueryRequestLogDao = new DataQueryRequestLogDao_Impl(this);
        }
        return _dataQueryRequestLogDao;
      }
    }
  }

  @Override
  public ClientApplicationDao getClientApplicationDao() {
    if (_clientApplicationDao != null) {
      return _clientApplicationDao;
    } else {
      synchronized(this) {
        if(_clientApplicationDao == null) {
          _clientApplicationDao = new ClientApplicationDao_Impl(this);
        }
        return _clientApplicationDao;
      }
    }
  }

  @Override
  public ClientApplicationsSyncLogDao getClientApplicationsSyncLogDao() {
    if (_clientApplicationsSyncLogDao != null) {
      return _clientApplicationsSyncLogDao;
    } else {
      synchronized(this) {
        if(_clientApplicationsSyncLogDao == null) {
          _clientApplicationsSyncLogDao = new ClientApplicationsSyncLogDao_Impl(this);
        }
        return _clientApplicationsSyncLogDao;
      }
    }
  }

  @Override
  public ProviderAuthLogDao getProviderAuthLogDao() {
    if (_providerAuthLogDao != null) {
      return _providerAuthLogDao;
    } else {
      synchronized(this) {
        if(_providerAuthLogDao == null) {
          _providerAuthLogDao = new ProviderAuthLogDao_Impl(this);
        }
        return _providerAuthLogDao;
      }
    }
  }

  // Two threads racing here can both pass the first null check, but only the one that gets the
  // lock first constructs. The other sees the non-null field on its second check.
  @Override
  public DataProxyForFHIRRecordDao getDataProxyForFHIRRecordDao() {
    if (_dataProxyForFHIRRecordDao != null) {
      return _dataProxyForFHIRRecordDao;
    } else {
      synchronized(this) {
        if(_dataProxyForFHIRRecordDao == null) {
          _dataProxyForFHIRRecordDao = new DataProxyForFHIRRecordDao_Impl(this);
        }
        return _dataProxyForFHIRRecordDao;
      }
    }
  }

  @Override
  public EncryptedFHIRRRecordDao getEncryptedFHIRRRecordDao() {
    if (_encryptedFHIRRRecordDao != null) {
      return _encryptedFHIRRRecordDao;
    } else {
      synchronized(this) {
        if(_encryptedFHIRRRecordDao == null) {
          _encryptedFHIRRRecordDao = new EncryptedFHIRRRecordDao_Impl(this);
        }
        return _encryptedFHIRRRecordDao;
      }
    }
  }

  // Every getter locks on this same object, so building one DAO briefly blocks first calls to
  // every other getter, though never calls that find their field already set.
  @Override
  public ReadDataGroupDao getReadDataGroupDao() {
    if (_readDataGroupDao != null) {
      return _readDataGroupDao;
    } else {
      synchronized(this) {
        if(_readDataGroupDao == null) {
          _readDataGroupDao = new ReadDataGroupDao_Impl(this);
        }
        return _readDataGroupDao;
      }
    }
  }

  @Override
  public WriteDataGroupDao getWriteDataGroupDao() {
    if (_writeDataGroupDao != null) {
      return _writeDataGroupDao;
    } else {
      synchronized(this) {
        if(_writeDataGroupDao == null) {
          _writeDataGroupDao = new WriteDataGroupDao_Impl(this);
        }
        return _writeDataGroupDao;
      }
    }
  }

  @Override
  public DataQueryDao getDataQueryDao() {
    if (_dataQueryDao != null) {
      return _dataQueryDao;
    } else {
      synchronized(this) {
        if(_dataQueryDao == null) {
          _dataQueryDao = new DataQueryDao_Impl(this);
        }
        return _dataQueryDao;
      }
    }
  }

  @Override
  public UnreadableFHIRRecordDao getUnreadableFHIRRecordDao() {
    if (_unreadableFHIRRecordDao != null) {
      return _unreadableFHIRRecordDao;
    } else {
      synchronized(this) {
        if(_unreadableFHIRRecordDao == null) {
          _unreadableFHIRRecordDao = new UnreadableFHIRRecordDao_Impl(this);
        }
        return _unreadableFHIRRecordDao;
      }
    }
  }

  @Override
  public ConvertUnreadableDataLogDao getConvertUnreadableDataLogDao() {
    if (_convertUnreadableDataLogDao != null) {
      return _convertUnreadableDataLogDao;
    } else {
      synchronized(this) {
        if(_convertUnreadableDataLogDao == null) {
          _convertUnreadableDataLogDao = new ConvertUnreadableDataLogDao_Impl(this);
        }
        return _convertUnreadableDataLogDao;
      }
    }
  }

  @Override
  public DataQueryResponseLogDao getDataQueryResponseLogDao() {
    if (_dataQueryResponseLogDao != null) {
      return _dataQueryResponseLogDao;
    } else {
      synchronized(this) {
        if(_dataQueryResponseLogDao == null) {
          _dataQueryResponseLogDao = new DataQueryResponseLogDao_Impl(this);
        }
        return _dataQueryResponseLogDao;
      }
    }
  }

  @Override
  public DataMigrationLogDao getDataMigrationLogDao() {
    if (_dataMigrationLogDao != null) {
      return _dataMigrationLogDao;
    } else {
      synchronized(this) {
        if(_dataMigrationLogDao == null) {
          _dataMigrationLogDao = new DataMigrationLogDao_Impl(this);
        }
        return _dataMigrationLogDao;
      }
    }
  }

  @Override
  public ScreenLockAttemptDao getScreenLockAttemptDao() {
    if (_screenLockAttemptDao != null) {
      return _screenLockAttemptDao;
    } else {
      synchronized(this) {
        if(_screenLockAttemptDao == null) {
          _screenLockAttemptDao = new ScreenLockAttemptDao_Impl(this);
        }
        return _screenLockAttemptDao;
      }
    }
  }

  @Override
  public ClientApplicationMetadataDao getClientApplicationMetadataDao() {
    if (_clientApplicationMetadataDao != null) {
      return _clientApplicationMetadataDao;
    } else {
      synchronized(this) {
        if(_clientApplicationMetadataDao == null) {
          _clientApplicationMetadataDao = new ClientApplicationMetadataDao_Impl(this);
        }
        return _clientApplicationMetadataDao;
      }
    }
  }

  @Override
  public CloudConnectionDao getCloudConnectionDao() {
    if (_cloudConnectionDao != null) {
      return _cloudConnectionDao;
    } else {
      synchronized(this) {
        if(_cloudConnectionDao == null) {
          _cloudConnectionDao = new CloudConnectionDao_Impl(this);
        }
        return _cloudConnectionDao;
      }
    }
  }

  @Override
  public EncryptedMHealthRecordDao getEncryptedMHealthRecordDao() {
    if (_encryptedMHealthRecordDao != null) {
      return _encryptedMHealthRecordDao;
    } else {
      synchronized(this) {
        if(_encryptedMHealthRecordDao == null) {
          _encryptedMHealthRecordDao = new EncryptedMHealthRecordDao_Impl(this);
        }
        return _encryptedMHealthRecordDao;
      }
    }
  }

  @Override
  public DataProxyForMHealthRecordDao getDataProxyForMHealthRecordDao() {
    if (_dataProxyForMHealthRecordDao != null) {
      return _dataProxyForMHealthRecordDao;
    } else {
      synchronized(this) {
        if(_dataProxyForMHealthRecordDao == null) {
          _dataProxyForMHealthRecordDao = new DataProxyForMHealthRecordDao_Impl(this);
        }
        return _dataProxyForMHealthRecordDao;
      }
    }
  }

  @Override
  public LastFullSuccessfulDataSyncDateDao getLastFullSuccessfulDataSyncDateDao() {
    if (_lastFullSuccessfulDataSyncDateDao != null) {
      return _lastFullSuccessfulDataSyncDateDao;
    } else {
      synchronized(this) {
        if(_lastFullSuccessfulDataSyncDateDao == null) {
          _lastFullSuccessfulDataSyncDateDao = new LastFullSuccessfulDataSyncDateDao_Impl(this);
        }
        return _lastFullSuccessfulDataSyncDateDao;
      }
    }
  }

  @Override
  public TimelineLogDao getTimelineLogDao() {
    if (_timelineLogDao != null) {
      return _timelineLogDao;
    } else {
      synchronized(this) {
        if(_timelineLogDao == null) {
          _timelineLogDao = new TimelineLogDao_Impl(this);
        }
        return _timelineLogDao;
      }
    }
  }

  @Override
  public IssuerSyncLogDao getIssuerSyncLogDao() {
    if (_issuerSyncLogDao != null) {
      return _issuerSyncLogDao;
    } else {
      synchronized(this) {
        if(_issuerSyncLogDao == null) {
          _issuerSyncLogDao = new IssuerSyncLogDao_Impl(this);
        }
        return _issuerSyncLogDao;
      }
    }
  }

  @Override
  public SiteSyncLogDao getSiteSyncLogDao() {
    if (_siteSyncLogDao != null) {
      return _siteSyncLogDao;
    } else {
      synchronized(this) {
        if(_siteSyncLogDao == null) {
          _siteSyncLogDao = new SiteSyncLogDao_Impl(this);
        }
        return _siteSyncLogDao;
      }
    }
  }

  @Override
  public VaccineSyncLogDao getVaccineSyncLogDao() {
    if (_vaccineSyncLogDao != null) {
      return _vaccineSyncLogDao;
    } else {
      synchronized(this) {
        if(_vaccineSyncLogDao == null) {
          _vaccineSyncLogDao = new VaccineSyncLogDao_Impl(this);
        }
        return _vaccineSyncLogDao;
      }
    }
  }

  @Override
  public SingleAuthorizationLaunchRequestDao getSingleAuthorizationLaunchRequestDao() {
    if (_singleAuthorizationLaunchRequestDao != null) {
      return _singleAuthorizationLaunchRequestDao;
    } else {
      synchronized(this) {
        if(_singleAuthorizationLaunchRequestDao == null) {
          _singleAuthorizationLaunchRequestDao = new SingleAuthorizationLaunchRequestDao_Impl(this);
        }
        return _singleAuthorizationLaunchRequestDao;
      }
    }
  }

  @Override
  public ClientApplicationRegistryFHIRCodeEntryDao getClientApplicationRegistryFHIRCodeEntryDao() {
    if (_clientApplicationRegistryFHIRCodeEntryDao != null) {
      return _clientApplicationRegistryFHIRCodeEntryDao;
    } else {
      synchronized(this) {
        if(_clientApplicationRegistryFHIRCodeEntryDao == null) {
          _clientApplicationRegistryFHIRCodeEntryDao = new ClientApplicationRegistryFHIRCodeEntryDao_Impl(this);
        }
        return _clientApplicationRegistryFHIRCodeEntryDao;
      }
    }
  }

  @Override
  public SiteDao getSiteDao() {
    if (_siteDao != null) {
      return _siteDao;
    } else {
      synchronized(this) {
        if(_siteDao == null) {
          _siteDao = new SiteDao_Impl(this);
        }
        return _siteDao;
      }
    }
  }

  @Override
  public IssuerDao getIssuerDao() {
    if (_issuerDao != null) {
      return _issuerDao;
    } else {
      synchronized(this) {
        if(_issuerDao == null) {
          _issuerDao = new IssuerDao_Impl(this);
        }
        return _issuerDao;
      }
    }
  }

  @Override
  public DataProviderMigrationDao getDataProviderMigrationDao() {
    if (_dataProviderMigrationDao != null) {
      return _dataProviderMigrationDao;
    } else {
      synchronized(this) {
        if(_dataProviderMigrationDao == null) {
          _dataProviderMigrationDao = new DataProviderMigrationDao_Impl(this);
        }
        return _dataProviderMigrationDao;
      }
    }
  }

  @Override
  public VaccineDao getVaccineDao() {
    if (_vaccineDao != null) {
      return _vaccineDao;
    } else {
      synchronized(this) {
        if(_vaccineDao == null) {
          _vaccineDao = new VaccineDao_Impl(this);
        }
        return _vaccineDao;
      }
    }
  }

  @Override
  public PrivacyPolicyConsentDao getPrivacyPolicyConsentDao() {
    if (_privacyPolicyConsentDao != null) {
      return _privacyPolicyConsentDao;
    } else {
      synchronized(this) {
        if(_privacyPolicyConsentDao == null) {
          _privacyPolicyConsentDao = new PrivacyPolicyConsentDao_Impl(this);
        }
        return _privacyPolicyConsentDao;
      }
    }
  }

  // The last getter. Each DAO field declared above has exactly one getter in this class that fills
  // it.
  @Override
  public SHLDao getSHLDao() {
    if (_sHLDao != null) {
      return _sHLDao;
    } else {
      synchronized(this) {
        if(_sHLDao == null) {
          _sHLDao = new SHLDao_Impl(this);
        }
        return _sHLDao;
      }
    }
  }

  // The auto-migrations Room wrote for this schema. RoomDatabase.init adds each one to the
  // migration container unless the builder already holds a migration for the same versions.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no auto-migration here needs an AutoMigrationSpec instance.
    // RoomDatabase.init requires the builder to supply an instance for each class listed, so
    // adding a class here without supplying one makes init fail.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Builds a fresh list of new instances on each call. Room chains these with the builder's
  // migrations to reach version 426. A file whose version has no path through them needs a
  // destructive fallback, or Room refuses to open it.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // The class names carry version pairs, but the versions Room acts on are the start and end
    // versions each Migration object holds.
    _autoMigrations.add(new PHRRoomDatabase_AutoMigration_370_380_Impl());
    _autoMigrations.add(new PHRRoomDatabase_AutoMigration_380_390_Impl());
    _autoMigrations.add(new PHRRoomDatabase_AutoMigration_420_421_Impl());
    _autoMigrations.add(new PHRRoomDatabase_AutoMigration_425_426_Impl());
    return _autoMigrations;
  }
}
