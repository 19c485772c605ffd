/*
 * Turns FHIR resources and verifiable credentials into insertion plans, then hands batches of
 * those plans to a data group writer to store. Callers plan each item first with planInsertion or
 * planVCInsertion, collect the plans, and pass the lists to insertPlans or insertVCPlans together
 * with an onSave callback and a read state. Planning checks each resource with a validator chosen
 * for its provider. A resource that fails validation or fails to encode becomes an unreadable plan
 * that carries the reason, so it is still kept. One writer for the write data group is created
 * lazily and shared by the planning and insertion calls.
 */
package org.bralaren.android.phr.data.fhir.datastore

import java.util.Date
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.DataGroupManager
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupWriter
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupWriterFactory
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.ResourceInsertionError
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.HAPIFHIRResourceValidatorFactory
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.user.User
import app.validation.ValidationError

class DefaultFHIRRecordsDataStoreRepository constructor(
    private val dataGroupManager: DataGroupManager,
    private val dataGroupWriterFactory: DataGroupWriterFactory,
    private val dataGroupRepository: DataGroupRepository,
    private val validatorFactory: HAPIFHIRResourceValidatorFactory
) : FHIRRecordsDataStoreRepository {
    companion object {
        private val TAG by lazy { DefaultFHIRRecordsDataStoreRepository::class.java.simpleName }
    }

    /**
     * Stays null until getDataGroupWriter first runs, and holds that writer after. The writer
     * keeps the write data group identifier it was created with, so later planning and insertion
     * calls do not look up the identifier again.
     */
    private var dataGroupWriter: DataGroupWriter? = null

    /**
     * Thrown only by updateRecord, with no message, when the validator reports any error.
     */
    class ValidationFailed(message: String? = null) : Exception(message)

    override suspend fun deleteRecords(dataProviderId: Identifier<DataProvider>, userId: Identifier<User>) {
        dataGroupRepository.deleteRecordsAndProxies(userId, dataProviderId)
    }

    /**
     * Produces one of three outcomes. Readable means the record was validated and encoded.
     * Unreadable means validation or encoding failed and the reason is stored with the record.
     * InsertionNotNeeded means the writer decided the record should be skipped. NoRootReadGroup is
     * the only exception passed on to the caller.
     */
    override suspend fun planInsertion(
        resource: ResourceWithDataAndDigest,
        recordType: FHIRRecordType,
        created: Date,
        provider: DataProvider,
        userId: Identifier<User>,
        isProcessApproved: Boolean,
        isNewestIssuance: Boolean
    ): FHIRRecordsDataStoreRepository.InsertionPlan {
        val writer = getDataGroupWriter()
        // Runs before anything is written, so a resource with validation errors never reaches
        // writeRecord.
        val errors = validate(
            resource = resource.resource,
            resourceType = recordType,
            provider = provider,
            isProcessorApproved = isProcessApproved
        )
        // Any non-empty error list counts as a failure, including a list with one warning-level
        // entry. The full list is stored in the unreadable reason.
        if (errors.isNotEmpty()) {
            return computeUnreadableInsertionPlan(
                writer = writer, resource = resource, provider = provider,
                userId = userId, recordType = recordType, created = created,
                reason = EncryptedUnreadableFHIRRecord.UnreadableReason.ValidationFailed(errors),
                isProcessApproved = isProcessApproved,
                isNewestIssuance = isNewestIssuance
            )
        } else {
            try {
                val encryptedRecord = writer.writeRecord(
                    resource, provider.identifier, userId,
                    recordType, created, isProcessApproved,
                    isNewestIssuance
                )
                return FHIRRecordsDataStoreRepository.InsertionPlan.Readable(encryptedRecord)
            } catch (_: DataGroupException.InsertionNotNeeded) {
                return FHIRRecordsDataStoreRepository.InsertionPlan.InsertionNotNeeded
            } catch (e: DataGroupException.NoRootReadGroup) {
                // Rethrown before the generic catch below. Without this, a missing root read group
                // would be turned into an unreadable record.
                throw e
            } catch (e: Exception) {
                // Any other failure, such as ResourceException.DateMissing, becomes an unreadable
                // plan holding exactly one mapped error, here RESOURCE_DATE_MISSING.
                return computeUnreadableInsertionPlan(
                    writer = writer, resource = resource, provider = provider,
                    userId = userId, recordType = recordType, created = created,
                    reason = EncryptedUnreadableFHIRRecord.UnreadableReason.InsertionFailed(
                        listOf(
                            toInsertionError(e)
                        )
                    ),
                    isProcessApproved = isProcessApproved,
                    isNewestIssuance = isNewestIssuance
                )
            }
        }
    }

    /**
     * Maps an exception to its error code by type. Anything unlisted becomes UNKNOWN. For example,
     * a DataGroupException.PermissionDenied maps to PERMISSION_DENIED. Within this class,
     * planInsertion rethrows NoRootReadGroup, so that case never reaches this mapping from there.
     */
    override fun toInsertionError(e: Exception): ResourceInsertionError {
        return when (e) {
            is DataGroupException.PermissionDenied -> ResourceInsertionError.PERMISSION_DENIED
            is DataGroupException.NoRootReadGroup -> ResourceInsertionError.NO_ROOT_READ_GROUP
            is ResourceException.DateMissing -> ResourceInsertionError.RESOURCE_DATE_MISSING
            is ResourceException.UnsupportedResourceType -> ResourceInsertionError.RESOURCE_UNSUPPORTED_RESOURCE_TYPE
            else -> ResourceInsertionError.UNKNOWN
        }
    }

    /**
     * Unlike planInsertion, this throws on validation errors instead of storing an unreadable
     * record. It also builds a new writer from the current write data group identifier and does
     * not use the cached one. It returns the identifier that the writer gives back.
     */
    override suspend fun updateRecord(
        resourceIdentifier: Identifier<EncryptedFHIRRRecord>,
        iModel: IBaseResource,
        provider: DataProvider,
        isProcessApproved: Boolean
    ): Identifier<EncryptedFHIRRRecord> {
        // The record type is inferred from the resource itself, because callers do not pass it
        // here.
        val resourceType = iModel.inferRecordType()
        val validator = validatorFactory.getValidator(provider)
        val errors = validator.validate(iModel, resourceType, isProcessApproved)
        if (errors.size > 0) {
            throw ValidationFailed()
        }
        val writeDataGroupId = dataGroupManager.getWriteDataGroupIdentifier()
        val dataGroupWriter = dataGroupWriterFactory.create(writeDataGroupId)
        return dataGroupWriter.writeResource(
            resourceIdentifier,
            iModel,
            resourceType,
            isProcessApproved
        )
    }

    /**
     * Delegates the check straight to the repository and uses no writer. The null first argument
     * is passed as it is.
     */
    override suspend fun needsInsertion(
        resource: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        created: Date
    ): Boolean {
        return dataGroupRepository.resourceNeedsInsertion(null, resource, providerId, userId, recordType, created)
    }

    /**
     * Credentials are not validated. The only outcomes are Insert or InsertionNotNeeded, and any
     * other exception from writeCredential reaches the caller.
     */
    override suspend fun planVCInsertion(
        credential: VCDataWithDigest,
        providerId: Identifier<DataProvider>?,
        userId: Identifier<User>,
        acquiredOn: Date,
        isProcessApproved: Boolean
    ): FHIRRecordsDataStoreRepository.VCInsertionPlan {
        val writer = getDataGroupWriter()
        return try {
            FHIRRecordsDataStoreRepository.VCInsertionPlan.Insert(
                writer.writeCredential(credential, providerId, userId, acquiredOn, isProcessApproved)
            )
        } catch (_: DataGroupException.InsertionNotNeeded) {
            FHIRRecordsDataStoreRepository.VCInsertionPlan.InsertionNotNeeded
        }
    }

    override suspend fun insertVCPlans(
        plans: List<FHIRRecordsDataStoreRepository.VCInsertionPlan>,
        onSave: suspend () -> Unit,
        readState: ReadDataGroupState
    ) {
        // Keeps only the Insert plans, in their original order. InsertionNotNeeded plans are
        // dropped silently.
        val acceptableVCs = plans.mapNotNull {
            when (it) {
                is FHIRRecordsDataStoreRepository.VCInsertionPlan.Insert -> {
                    it.encryptedVCWithProxies
                }

                else -> null
            }
        }
        getDataGroupWriter().writeCredentials(
            acceptableVCs, onSave, readState
        )
    }

    /**
     * Splits the plans into readable and unreadable lists and writes both in a single writeRecords
     * call. The onSave callback and readState are passed through to the writer unchanged.
     */
    override suspend fun insertPlans(
        plans: List<FHIRRecordsDataStoreRepository.InsertionPlan>,
        onSave: suspend () -> Unit,
        readState: ReadDataGroupState
    ) {
        // For example, the plans [Readable A, InsertionNotNeeded, Unreadable B] produce readable
        // [A] and unreadable [B]. The skipped plan is not written at all.
        val acceptableRecords = plans.mapNotNull {
            when (it) {
                is FHIRRecordsDataStoreRepository.InsertionPlan.Readable -> {
                    it.encryptedRecordWithProxies
                }

                else -> null
            }
        }
        val unacceptableRecords = plans.mapNotNull {
            when (it) {
                is FHIRRecordsDataStoreRepository.InsertionPlan.Unreadable -> {
                    it.unreadableRecordWithProxies
                }

                else -> null
            }
        }
        getDataGroupWriter().writeRecords(
            acceptableRecords,
            unacceptableRecords,
            onSave,
            readState
        )
    }

    /**
     * Encodes the resource as an unreadable record with the given reason. If that write throws
     * InsertionNotNeeded, the result is a skip instead. Any other exception from
     * writeUnreadableRecord reaches the caller of planInsertion.
     */
    private suspend fun computeUnreadableInsertionPlan(
        writer: DataGroupWriter,
        resource: ResourceWithDataAndDigest,
        provider: DataProvider,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        created: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        isProcessApproved: Boolean,
        isNewestIssuance: Boolean
    ): FHIRRecordsDataStoreRepository.InsertionPlan {
        try {
            val insertionPlan = writer.writeUnreadableRecord(
                resource,
                provider.identifier,
                userId,
                recordType,
                created,
                reason,
                isProcessApproved,
                isNewestIssuance
            )
            return FHIRRecordsDataStoreRepository.InsertionPlan.Unreadable(insertionPlan)
        } catch (_: DataGroupException.InsertionNotNeeded) {
            return FHIRRecordsDataStoreRepository.InsertionPlan.InsertionNotNeeded
        }
    }

    // Creates the writer for the write data group once and reuses it afterwards
    private suspend fun getDataGroupWriter(): DataGroupWriter {
        if (this.dataGroupWriter == null) {
            val writeDataGroupId = dataGroupManager.getWriteDataGroupIdentifier()
            this.dataGroupWriter = dataGroupWriterFactory.create(writeDataGroupId)
        }
        return dataGroupWriter!!
    }

    /**
     * Picks a validator by provider and returns its error list unchanged. An empty list means the
     * resource passed. Both planInsertion and updateRecord rely on this rule, though updateRecord
     * calls the validator directly.
     */
    fun validate(
        resource: IBaseResource,
        resourceType: FHIRRecordType,
        provider: DataProvider,
        isProcessorApproved: Boolean
    ): List<ValidationError> {
        val validator = validatorFactory.getValidator(provider)
        return validator.validate(resource, resourceType, isProcessorApproved)
    }

}
