/*
 * Decides whether a read data group may see a given record or verifiable credential, returning a
 * CheckResult whose reason is null on success or names the first rule that failed. Each check
 * method runs its rules in a fixed order and returns at the first failure, so when several rules
 * fail only the earliest is reported. Root groups skip the entered-in-error and user-id rules. For
 * readable records, the per-record-type access levels are built once from the group's scopes,
 * resolved through the delegate, and are then cached in the instance for later calls.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupFHIRRecordTypeAccessLevel

/**
 * Default implementation of [ReadDataGroupPermissionChecker]
 *
 * @param readDataGroup the read data group being checked
 * @param delegate contains access to other systems needed to complete checks
 */
internal class DefaultReadDataGroupPermissionChecker(
    val readDataGroup: ReadDataGroup,
    val delegate: ReadDataGroupPermissionCheckerDelegate,
) : ReadDataGroupPermissionChecker {

    /**
     * For records that cannot be read, only the entered-in-error flag, the owning user and the
     * group's hasAccessToUnreadableData flag are checked; no date, provider or record-type rules
     * apply.
     */
    override suspend fun checkUnreadableRecord(
        properties: ReadDataGroupPermissionChecker.UnreadableRecordProperties,
    ): ReadDataGroupPermissionChecker.CheckResult {
        if (!readDataGroup.isRoot && properties.isEnteredInError) {
            return ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.ENTERED_IN_ERROR_MISMATCH
            )
        }

        if (!readDataGroup.isRoot && properties.userId != readDataGroup.userId) {
            return ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.USER_ID_MISMATCH
            )
        }

        // Reached only when the group is root, or when the record is not entered in error and
        // belongs to the group's user.
        return if (readDataGroup.hasAccessToUnreadableData) {
            ReadDataGroupPermissionChecker.CheckResult(null)
        } else {
            ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.ACCESS_TO_UNREADABLE_DATA_NOT_SUPPORTED
            )
        }
    }

    /**
     * Rules run in this order: entered-in-error, summary day window, user, provider, fetch time
     * window, then record type and codes; the first failing rule decides the reason.
     */
    override suspend fun checkReadableRecord(
        properties: ReadDataGroupPermissionChecker.ReadableRecordProperties,
    ): ReadDataGroupPermissionChecker.CheckResult {
        if (properties.isEnteredInError && !readDataGroup.isRoot) {
            return ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.ENTERED_IN_ERROR_MISMATCH
            )
        }

        val summaryEpochDay = properties.summaryEpochDay
        // Patient and Medications records may lack a summary day and then skip the date window
        // entirely; a record of any other type without one fails.
        if (summaryEpochDay == null) {
            when (properties.recordType) {
                FHIRRecordType.Patient,
                FHIRRecordType.Medications -> {}
                else -> return ReadDataGroupPermissionChecker.CheckResult(
                    ReadDataGroupPermissionChecker.CheckFailureReason.SUMMARY_EPOCH_DATE_MISSING
                )
            }
        } else {
            // Both date bounds are exclusive: with recordDateBeforeAllowed 100 and
            // recordDateAfterAllowed 50, days 100 and 50 fail while 51 through 99 pass. A null
            // bound leaves that side open.
            readDataGroup.recordDateBeforeAllowed?.let { recordDateBefore ->
                if (summaryEpochDay >= recordDateBefore) {
                    return ReadDataGroupPermissionChecker.CheckResult(
                        ReadDataGroupPermissionChecker.CheckFailureReason.RECORD_DATE_NOT_SUPPORTED
                    )
                }
            }
            readDataGroup.recordDateAfterAllowed?.let { recordDateAfter ->
                if (summaryEpochDay <= recordDateAfter) {
                    return ReadDataGroupPermissionChecker.CheckResult(
                        ReadDataGroupPermissionChecker.CheckFailureReason.RECORD_DATE_NOT_SUPPORTED
                    )
                }
            }
        }

        if (!readDataGroup.isRoot && properties.userId != readDataGroup.userId) {
            return ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.USER_ID_MISMATCH
            )
        }

        // A null providerIds allows any provider, while an empty set rejects every provider.
        readDataGroup.providerIds?.let { providerIds ->
            if (!providerIds.contains(properties.providerId)) {
                return ReadDataGroupPermissionChecker.CheckResult(
                    ReadDataGroupPermissionChecker.CheckFailureReason.DATA_PROVIDER_NOT_SUPPORTED
                )
            }
        }

        // The fetch time bounds are exclusive in the same way as the summary day bounds, and a
        // null bound leaves that side open.
        readDataGroup.fetchedBeforeAllowed?.let { fetchedBefore ->
            if (properties.fetchTime >= fetchedBefore) {
                return ReadDataGroupPermissionChecker.CheckResult(
                    ReadDataGroupPermissionChecker.CheckFailureReason.FETCHED_DATE_NOT_SUPPORTED
                )
            }
        }


        readDataGroup.fetchedAfterAllowed?.let { fetchedAfter ->
            if (properties.fetchTime <= fetchedAfter) {
                return ReadDataGroupPermissionChecker.CheckResult(
                    ReadDataGroupPermissionChecker.CheckFailureReason.FETCHED_DATE_NOT_SUPPORTED
                )
            }
        }

        // Without allowed scopes there is no record type restriction to check
        if (readDataGroup.encAllowedScopes == null) {
            return ReadDataGroupPermissionChecker.CheckResult(null)
        }

        // Reached only when encAllowedScopes is non-null; on the first call,
        // getFHIRRecordAccessTypeLevels throws IntegrityError if the delegate still resolves no
        // scopes.
        val levels = getFHIRRecordAccessTypeLevels()
        // A record type that no read scope grants has no entry in the levels map, so it fails
        // here.
        val level = levels.getAccessLevel(properties.recordType)
            ?: return ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.FHIR_RECORD_TYPE_NOT_SUPPORTED
            )

        when (level) {
            is ReadDataGroupFHIRRecordTypeAccessLevel.All -> {}
            is ReadDataGroupFHIRRecordTypeAccessLevel.CodeWhiteList -> {
                val hashedCodes = properties.hashedCodes
                // Under an allow list, a record that carries no codes has nothing to match, so it
                // is rejected.
                if (hashedCodes.isEmpty()) {
                    return ReadDataGroupPermissionChecker.CheckResult(
                        ReadDataGroupPermissionChecker.CheckFailureReason.FHIR_RESOURCE_CODE_NOT_SUPPORTED
                    )
                } else {
                    // Passes if at least one of the record's hashValue values equals any value in
                    // level.codeHashes; for example, record values {a, b} checked against {b, c}
                    // pass through b.
                    val contains = hashedCodes
                        .map { hashedCode -> hashedCode.hashValue }
                        .toSet()
                        .intersect(level.codeHashes.values.toSet())
                        .isNotEmpty()
                    if (!contains) {
                        return ReadDataGroupPermissionChecker.CheckResult(
                            ReadDataGroupPermissionChecker.CheckFailureReason.FHIR_RESOURCE_CODE_NOT_SUPPORTED
                        )
                    }
                }
            }
        }

        return ReadDataGroupPermissionChecker.CheckResult(null)
    }

    override suspend fun checkVerifiableCredential(
        properties: ReadDataGroupPermissionChecker.VerifiableCredentialProperties,
    ): ReadDataGroupPermissionChecker.CheckResult {
        // Root groups accept every credential; other groups only need the credential's user to
        // match their own.
        if (readDataGroup.isRoot) return ReadDataGroupPermissionChecker.CheckResult(null)

        if (properties.userId != readDataGroup.userId) {
            return ReadDataGroupPermissionChecker.CheckResult(
                ReadDataGroupPermissionChecker.CheckFailureReason.USER_ID_MISMATCH
            )
        }

        return ReadDataGroupPermissionChecker.CheckResult(null)
    }

    /**
     * Filled on first use by getFHIRRecordAccessTypeLevels and kept for the checker's lifetime, so
     * this instance does not see later changes to the group's scopes.
     */
    private var cachedAccessLevels: ReadGroupFHIRRecordTypeAccessLevels? = null
    /**
     * Returns the cached levels if present; otherwise it resolves the scopes through the delegate,
     * builds the levels and stores them. An uncached call throws IntegrityError when the scopes
     * resolve to null.
     */
    private suspend fun getFHIRRecordAccessTypeLevels(): ReadGroupFHIRRecordTypeAccessLevels {
        val cachedAccessLevels = this.cachedAccessLevels
        if (cachedAccessLevels != null) return cachedAccessLevels

        val scopes = delegate.resolveScopes(readDataGroup) ?: throw ReadDataGroupPermissionCheckerError.IntegrityError(
            "Expected ReadDataGroup to have allowed scopes"
        )

        val accessLevels = computeFHIRRecordAccessTypeLevels(
            scopes = scopes,
            delegate = delegate
        )
        this.cachedAccessLevels = accessLevels
        return accessLevels
    }

    companion object {
        private suspend fun computeFHIRRecordAccessTypeLevels(
            scopes: Set<Scope>,
            delegate: ReadDataGroupPermissionCheckerDelegate,
        ): ReadGroupFHIRRecordTypeAccessLevels {
            // Only READ scopes grant record-type access; scopes with any other access kind are
            // dropped.
            val readScopes = scopes.filter { it.access == Scope.Access.READ }
            val accessLevels = buildMap {
                readScopes.forEach { scope ->
                    val recordTypes = when (val dataType = scope.dataType) {
                        is DataType.FHIRResource -> dataType.recordTypes
                        is DataType.OMHealthResource -> emptyArray()
                    }
                    // A scope with a recordCodeAllowList gives each of its record types a
                    // CodeWhiteList. That list pairs each code list's codingSystem with each of
                    // its codes, and maps every such Code to the value the delegate's
                    // resolveCodeDisplay returns for it. A scope without an allow list gives its
                    // types All. OMHealthResource scopes add no record types.
                    recordTypes.forEach { recordType ->
                        val level = scope.recordCodeAllowList?.let { allowList ->
                            val codes = allowList.flatMap { codeList ->
                                codeList.codes.map { Code(
                                    system = codeList.codingSystem,
                                    code = it
                                )}
                            }
                            ReadDataGroupFHIRRecordTypeAccessLevel.CodeWhiteList(
                                codeHashes = codes.associateWith{ code -> delegate.resolveCodeDisplay(code) }
                            )
                        } ?: ReadDataGroupFHIRRecordTypeAccessLevel.All
                        // When several read scopes name the same record type, the scope handled
                        // later replaces the earlier entry instead of merging with it.
                        this[recordType] = level
                    }
                }
            }
            return ReadGroupFHIRRecordTypeAccessLevels(accessLevels)
        }
    }

    /**
     * Wraps the map so that a lookup returns null for any record type that no read scope covers.
     */
    private data class ReadGroupFHIRRecordTypeAccessLevels(private val accessLevelsByFHIRRecordType: Map<FHIRRecordType, ReadDataGroupFHIRRecordTypeAccessLevel>) {
        fun getAccessLevel(fhirRecordType: FHIRRecordType): ReadDataGroupFHIRRecordTypeAccessLevel? {
            return accessLevelsByFHIRRecordType[fhirRecordType]
        }
    }
}
