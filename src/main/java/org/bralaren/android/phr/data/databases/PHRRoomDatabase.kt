/*
 * Declares the app's top-level Room database: the entity classes whose tables it holds, its schema
 * version and auto-migration steps, the type converters shared by all its entities and DAOs, and
 * an abstract getter for each DAO. Room's annotation processor generates the concrete subclass
 * that creates the tables, wires in the converters and implements the getters. Instances come from
 * Room's database builder. Callers then take DAOs from the instance, and work that must commit or
 * roll back as a unit goes through TransactionRunner.runAsync on that same instance.
 */
package org.bralaren.android.phr.data.databases

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.keyvaluestore.room.KeyValueEntry
import org.bralaren.android.common.keyvaluestore.room.KeyValueEntryDao
import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState
import org.bralaren.android.phr.data.AuthorizationConsentIdentifierConverter
import org.bralaren.android.phr.data.AuthorizationLaunchRequestIdentifierConverter
import org.bralaren.android.phr.data.AuthorizationResponseCodeIdentifierConverter
import org.bralaren.android.phr.data.ClientApplicationIdentifierConverter
import org.bralaren.android.phr.data.ClientApplicationMetadataIdentifierConverter
import org.bralaren.android.phr.data.ConnectionIdentifierConverter
import org.bralaren.android.phr.data.DataMigrationLogIdentifierConverter
import org.bralaren.android.phr.data.DataProviderIdentifierConverter
import org.bralaren.android.phr.data.DataQueryRequestLogIdentifierConverter
import org.bralaren.android.phr.data.DataQueryResponseLogIdentifierConverter
import org.bralaren.android.phr.data.DataSyncCacheEntryIdentifierConverter
import org.bralaren.android.phr.data.DataSyncFetchStatusIdentifierConverter
import org.bralaren.android.phr.data.DataSyncStatusIdentifierConverter
import org.bralaren.android.phr.data.InterappNotificationSubscriptionIdentifierConverter
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter
import org.bralaren.android.phr.data.ReadDataGroupUpdateEventIdentifierConverter
import org.bralaren.android.phr.data.RecordIdentifierConverter
import org.bralaren.android.phr.data.UserIdentifierConverter
import org.bralaren.android.phr.data.VerifiableCredentialIdentifierConverter
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter
import org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao
import org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.DataProviderDao
import org.bralaren.android.phr.data.dataprovider.DataProviderMigration
import org.bralaren.android.phr.data.dataprovider.DataProviderMigrationDao
import org.bralaren.android.phr.data.dataprovider.Issuer
import org.bralaren.android.phr.data.dataprovider.IssuerDao
import org.bralaren.android.phr.data.dataprovider.IssuerIdentity
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthStateDatabaseReference
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthStateDatabaseReferenceDao
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.dataprovider.SiteDao
import org.bralaren.android.phr.data.did.CHDID
import org.bralaren.android.phr.data.did.DIDDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataProxyForFHIRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.DataQueryDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.EncryptedFHIRRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.ReadDataGroupUpdateEventDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.UnreadableFHIRRecordDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.VerifiableCredentialDao
import org.bralaren.android.phr.data.fhir.datagroup.dao.WriteDataGroupDao
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedSHL
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.provenance.ProvenanceAssociationRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.provenance.ProvenanceUnreadableAssociationRecord
import org.bralaren.android.phr.data.interapp.dao.AuthorizationConsentDao
import org.bralaren.android.phr.data.interapp.dao.AuthorizationLaunchRequestDao
import org.bralaren.android.phr.data.interapp.dao.AuthorizationResponseCodeDao
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationDao
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationMetadataDao
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationRegistryFHIRCodeEntryDao
import org.bralaren.android.phr.data.interapp.dao.ConnectionDao
import org.bralaren.android.phr.data.interapp.dao.InterappNotificationSubscriptionDao
import org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata
import org.bralaren.android.phr.data.interapp.models.ClientApplicationRegistryFHIRCodeEntry
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLog
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLogDao
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLog
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLogDao
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLogDao
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogDao
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLogDao
import org.bralaren.android.phr.data.log.dataquery.DataQueryReturnedRecordLog
import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatusDao
import org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncStatus
import org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDate
import org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDateDao
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLog
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDao
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLogDao
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLog
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLogDao
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLogDao
import org.bralaren.android.phr.data.log.sitesync.SiteSyncLog
import org.bralaren.android.phr.data.log.sitesync.SiteSyncLogDao
import org.bralaren.android.phr.data.log.timeline.TimelineLog
import org.bralaren.android.phr.data.log.timeline.TimelineLogDao
import org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLog
import org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogDao
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.data.screenlock.ScreenLock
import org.bralaren.android.phr.data.screenlock.ScreenLockAttempt
import org.bralaren.android.phr.data.screenlock.ScreenLockAttemptDao
import org.bralaren.android.phr.data.screenlock.ScreenLockDao
import org.bralaren.android.phr.data.user.PrivacyPolicyConsent
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserDao
import org.bralaren.android.phr.data.vaccine.Vaccine
import org.bralaren.android.phr.data.vaccine.VaccineDao

/**
 * Top-level [RoomDatabase] for this app.
 */
@Database(
    entities = [
        User::class,
        ScreenLock::class,
        SMARTDataProviderAuthStateDatabaseReference::class,
        ProvidersSyncLog::class,
        DataProvider::class,
        KeyValueEntry::class,
        AuthorizationLaunchRequest::class,
        AuthorizationConsent::class,
        AuthorizationResponseCode::class,
        Connection::class,
        DataQueryRequestLog::class,
        ClientApplication::class,
        ClientApplicationsSyncLog::class,
        ProviderAuthLog::class,
        DataProxyForFHIRRecord::class,
        EncryptedFHIRRRecord::class,
        ReadDataGroup::class,
        WriteDataGroup::class,
        EncryptedUnreadableFHIRRecord::class,
        DataProxyForUnreadableFHIRRecord::class,
        ConvertUnreadableDataLog::class,
        DataQueryResponseLog::class,
        DataMigrationLog::class,
        ScreenLockAttempt::class,
        EncryptedDataSyncStatus::class,
        DataSyncFetchStatus::class,
        EncryptedDataSyncCacheEntry::class,
        DataQueryReturnedRecordLog::class,
        ClientApplicationMetadata::class,
        ReadDataGroupSyncLog::class,
        EncryptedFHIRRecordHashedCode::class,
        ReadDataGroupUpdateEvent::class,
        InterappNotificationSubscription::class,
        CHDID::class,
        EncryptedVerifiableCredential::class,
        EncryptedVerifiableCredentialType::class,
        DataProxyForEncryptedVerifiableCredential::class,
        CloudAuthorizationConsent::class,
        CloudConnection::class,
        EncryptedMHealthRecord::class,
        DataProxyForMHealthRecord::class,
        LastFullSuccessfulDataSyncDate::class,
        ProvenanceAssociationRecord::class,
        ProvenanceUnreadableAssociationRecord::class,
        TimelineLog::class,
        IssuerSyncLog::class,
        SiteSyncLog::class,
        VaccineSyncLog::class,
        SingleAuthorizationLaunchRequest::class,
        ClientApplicationRegistryFHIRCodeEntry::class,
        Site::class,
        Issuer::class,
        IssuerIdentity::class,
        DataProviderMigration::class,
        Vaccine::class,
        PrivacyPolicyConsent::class,
        EncryptedSHL::class,
        DataProxyForEncryptedSHL::class
    ],
    version = 426,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 370, to = 380),
        AutoMigration(from = 380, to = 390),
        AutoMigration(from = 420, to = 421),
        AutoMigration(from = 425, to = 426)
    ]
)
/**
 * Converters declared at database level apply to every entity column and to every DAO parameter
 * and result in this database, so each type needs registering only once here. Room picks a
 * converter method by matching the type it must store or read against each method's parameter and
 * return types. A column type that no listed converter handles, and that Room cannot store on its
 * own, fails the build. A new entity field of such a type therefore needs its converter class
 * added to this list.
 */
@TypeConverters(
    Converters::class,
    UserIdentifierConverter::class,
    AuthorizationLaunchRequestIdentifierConverter::class,
    AuthorizationResponseCodeIdentifierConverter::class,
    UserAuthorizationResponse.Converter::class,
    AuthorizationLaunchRequest.State.Converter::class,
    AuthorizationConsent.Initiator.Converter::class,
    AuthorizationConsentIdentifierConverter::class,
    AuthorizationResponseCode.State.Converter::class,
    RecordIdentifierConverter::class,
    ReadDataGroupIdentifierConverter::class,
    ConnectionIdentifierConverter::class,
    DataQueryRequestLogIdentifierConverter::class,
    User.GenderSelection.Converter::class,
    ClientApplicationIdentifierConverter::class,
    ApplicationState.Converter::class,
    DataProviderAuthStatus.Converter::class,
    ReadDataGroup.State.Converter::class,
    WriteDataGroupIdentifierConverter::class,
    DataProviderIdentifierConverter::class,
    DataQueryResponseLogIdentifierConverter::class,
    DataMigrationLogIdentifierConverter::class,
    ScreenLockAttempt.LockMethod.Converter::class,
    DataSyncStatusIdentifierConverter::class,
    DataSyncStatus.Status.Converter::class,
    DataSyncFetchStatusIdentifierConverter::class,
    DataSyncFetchStatus.Status.Converter::class,
    DataSyncCacheEntry.Status.Converter::class,
    DataSyncCacheEntryIdentifierConverter::class,
    ClientApplicationMetadataIdentifierConverter::class,
    ReadDataGroupUpdateEventIdentifierConverter::class,
    InterappNotificationSubscriptionIdentifierConverter::class,
    VerifiableCredentialIdentifierConverter::class
)
/**
 * Room builds an implementation of this class at compile time. The schema is version 426 and is
 * exported as JSON, which the auto-migrations need because Room derives each step by comparing the
 * exported schemas of its two versions. Only 370 to 380, 380 to 390, 420 to 421 and 425 to 426 are
 * automatic. A database stored at, say, 395 has no automatic path to 426, and Room throws on open
 * unless the builder supplies Migrations for the gaps or allows destructive fallback. Any change
 * to the entity list or to an entity's columns needs the version raised past 426, with a path from
 * 426.
 */
internal abstract class PHRRoomDatabase : RoomDatabase() {
    // Room's generated implementation creates each DAO on its first call and returns the same
    // instance afterwards, so callers may call these getters repeatedly instead of holding on to
    // the DAO.
    abstract fun getScreenLockDao(): ScreenLockDao
    // Room checks every query in a DAO against the tables of the entities listed in @Database at
    // build time, so a query naming a table absent from that list fails compilation rather than
    // failing at run time.
    abstract fun getUnreadableFHIRRecordDao(): UnreadableFHIRRecordDao
    // Methods of this DAO that take or return User.GenderSelection values, or the type
    // UserIdentifierConverter handles, depend on those converters registered above; removing
    // either from the list breaks the build.
    abstract fun getUserDao(): UserDao
    abstract fun getVerifiableCredentialDao(): VerifiableCredentialDao
    // Calls to this and other DAOs of the same database made inside one TransactionRunner.runAsync
    // block share that transaction, so if the block throws, all of their writes roll back
    // together.
    abstract fun getWriteDataGroupDao(): WriteDataGroupDao
    // Each abstract method here must take no parameters and return a @Dao type; Room rejects any
    // other abstract method on a database class at compile time.
    abstract fun getSmartDataProviderAuthStateDatabaseReferenceDao(): SMARTDataProviderAuthStateDatabaseReferenceDao
    // AuthorizationConsent.Initiator values, and the type AuthorizationConsentIdentifierConverter
    // handles, go through the converters listed above, which cover this DAO's query arguments as
    // well as stored columns.
    abstract fun getAuthorizationConsentDao(): AuthorizationConsentDao
    // AuthorizationLaunchRequest.State values read or written through this DAO pass through
    // AuthorizationLaunchRequest.State.Converter from the list above.
    abstract fun getAuthorizationLaunchRequestDao(): AuthorizationLaunchRequestDao
    // AuthorizationResponseCode.State.Converter and AuthorizationResponseCodeIdentifierConverter
    // are the registered converters for the state and identifier types this DAO may use.
    abstract fun getAuthorizationResponseCodeDao(): AuthorizationResponseCodeDao
    abstract fun getClientApplicationDao(): ClientApplicationDao
    abstract fun getClientApplicationMetadataDao(): ClientApplicationMetadataDao
    abstract fun getClientApplicationsSyncLogDao(): ClientApplicationsSyncLogDao
    // Any identifier handled by ConnectionIdentifierConverter that this DAO binds as a query
    // argument is converted by that registered class before it reaches SQLite.
    abstract fun getConnectionDao(): ConnectionDao
    abstract fun getConvertUnreadableDataLogDao(): ConvertUnreadableDataLogDao
    abstract fun getDataMigrationLogDao(): DataMigrationLogDao
    // DataProviderAuthStatus values stored or queried through this DAO pass through
    // DataProviderAuthStatus.Converter, and the type DataProviderIdentifierConverter handles goes
    // through that class.
    abstract fun getDataProviderDao(): DataProviderDao
    abstract fun getDataProxyForFHIRRecordDao(): DataProxyForFHIRRecordDao
    abstract fun getDataQueryDao(): DataQueryDao
    abstract fun getDataQueryRequestLogDao(): DataQueryRequestLogDao
    abstract fun getDataQueryResponseLogDao(): DataQueryResponseLogDao
    // EncryptedDataSyncStatus, DataSyncFetchStatus and EncryptedDataSyncCacheEntry are listed
    // entities, and the Status converters of DataSyncStatus, DataSyncFetchStatus and
    // DataSyncCacheEntry are each registered above for any of those values this DAO handles.
    abstract fun getDataSyncStatusDao(): DataSyncStatusDao
    abstract fun getDIDDao(): DIDDao
    abstract fun getEncryptedFHIRRRecordDao(): EncryptedFHIRRRecordDao
    abstract fun getInterappNotificationSubscriptionDao(): InterappNotificationSubscriptionDao
    // KeyValueEntryDao and its KeyValueEntry entity come from the common keyvaluestore.room
    // package, yet the table lives in this database because KeyValueEntry is in the entity list; a
    // column change to that shared class changes this schema too.
    abstract fun getKeyValueEntryDao(): KeyValueEntryDao
    abstract fun getProviderAuthLogDao(): ProviderAuthLogDao
    abstract fun getProvidersSyncLogDao(): ProvidersSyncLogDao
    // ReadDataGroup.State values, and the type ReadDataGroupIdentifierConverter handles, pass
    // through those registered converters whenever this DAO reads or writes them.
    abstract fun getReadDataGroupDao(): ReadDataGroupDao
    abstract fun getReadDataGroupSyncLogDao(): ReadDataGroupSyncLogDao
    abstract fun getReadDataGroupUpdateEventDao(): ReadDataGroupUpdateEventDao
    // ScreenLockAttempt.LockMethod values pass through ScreenLockAttempt.LockMethod.Converter from
    // the list above when this DAO stores or queries them.
    abstract fun getScreenLockAttemptDao(): ScreenLockAttemptDao
    // A DAO method that is neither suspend nor observable blocks its caller, and Room throws
    // IllegalStateException if it runs on the main thread unless the builder allows main-thread
    // queries; suspend methods run on Room's own executor.
    abstract fun getCloudConnectionDao(): CloudConnectionDao
    abstract fun getEncryptedMHealthRecordDao(): EncryptedMHealthRecordDao
    abstract fun getDataProxyForMHealthRecordDao(): DataProxyForMHealthRecordDao
    abstract fun getLastFullSuccessfulDataSyncDateDao(): LastFullSuccessfulDataSyncDateDao
    // Getter names and their order are not part of the exported schema, so they can be renamed or
    // reordered without a version change.
    abstract fun getTimelineLogDao(): TimelineLogDao
    abstract fun getIssuerSyncLogDao(): IssuerSyncLogDao
    abstract fun getSiteSyncLogDao(): SiteSyncLogDao
    abstract fun getVaccineSyncLogDao(): VaccineSyncLogDao
    abstract fun getSingleAuthorizationLaunchRequestDao(): SingleAuthorizationLaunchRequestDao
    abstract fun getClientApplicationRegistryFHIRCodeEntryDao(): ClientApplicationRegistryFHIRCodeEntryDao
    abstract fun getSiteDao(): SiteDao
    abstract fun getIssuerDao(): IssuerDao
    // DataProviderMigration is an ordinary table in this schema, held apart from the version
    // migrations Room applies from the @Database annotation.
    abstract fun getDataProviderMigrationDao(): DataProviderMigrationDao
    abstract fun getVaccineDao(): VaccineDao
    abstract fun getPrivacyPolicyConsentDao(): PrivacyPolicyConsentDao
    // Adding or removing a getter like this leaves the schema and version unchanged; adding its
    // entities to the @Database list does change the schema and then needs a migration path from
    // 426.
    abstract fun getSHLDao(): SHLDao
}
