/*
 * Declares a permission check over three kinds of input: unreadable records, readable records and
 * verifiable credentials. Each suspend check receives a property holder for its input and returns
 * a CheckResult, where a null failure reason means the check passed and a CheckFailureReason names
 * the rule that failed.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.user.User

interface ReadDataGroupPermissionChecker {

    suspend fun checkUnreadableRecord(
        unreadableRecord: UnreadableRecordProperties
    ): CheckResult

    suspend fun checkReadableRecord(
        readableRecord: ReadableRecordProperties
    ): CheckResult

    suspend fun checkVerifiableCredential(
        verifiableCredential: VerifiableCredentialProperties
    ): CheckResult

    data class CheckResult(val failureReason: CheckFailureReason?) {
        /**
         * Set once at construction, so CheckResult(null).isSuccess is true and
         * CheckResult(USER_ID_MISMATCH).isSuccess is false.
         */
        val isSuccess = failureReason == null
    }

    enum class CheckFailureReason {
        USER_ID_MISMATCH,
        ENTERED_IN_ERROR_MISMATCH,
        DATA_PROVIDER_NOT_SUPPORTED,
        FETCHED_DATE_NOT_SUPPORTED,
        RECORD_DATE_NOT_SUPPORTED,
        FHIR_RECORD_TYPE_NOT_SUPPORTED,
        FHIR_RESOURCE_CODE_NOT_SUPPORTED,
        ACCESS_TO_UNREADABLE_DATA_NOT_SUPPORTED,
        SUMMARY_EPOCH_DATE_MISSING
    }

    /**
     * Holds only the owner and the entered-in-error flag, so a check on an unreadable record has
     * nothing else to compare.
     */
    data class UnreadableRecordProperties(
        val userId: Identifier<User>,
        val isEnteredInError: Boolean
    )

    /**
     * Also carries provider, record type, fetch time, an optional summary day and hashed codes,
     * giving readable records more to check against.
     */
    data class ReadableRecordProperties(
        val userId: Identifier<User>,
        val providerId: Identifier<DataProvider>,
        val recordType: FHIRRecordType,
        val fetchTime: Date,
        val summaryEpochDay: Long?,
        val hashedCodes: List<EncryptedFHIRRecordHashedCode>,
        val isEnteredInError: Boolean
    )

    data class VerifiableCredentialProperties(
        val userId: Identifier<User>
    )
}
