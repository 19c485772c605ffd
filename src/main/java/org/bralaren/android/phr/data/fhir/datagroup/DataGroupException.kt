/*
 * Defines the closed set of failures that data-group code raises. Because the base class is
 * sealed, a `when` over a DataGroupException can cover every subtype without an else branch.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/**
 * Both parameters default to null and pass straight to java.lang.Exception, so each subtype
 * decides whether to carry a message, a cause, or neither.
 */
sealed class DataGroupException(
    message: String? = null,
    throwable: Throwable? = null
): java.lang.Exception(message, throwable) {
    class NoSuchDataGroup(s: String): DataGroupException(message = s)
    class NoRootReadGroup: DataGroupException()
    class PermissionDenied: DataGroupException()
    /**
     * Keeps the underlying key failure as the cause, so its stack trace stays reachable.
     */
    class InvalidPublicKey(throwable: Throwable): DataGroupException(throwable = throwable)
    class CannotProcessResource(throwable: Throwable): DataGroupException(throwable = throwable)
    class CannotDeleteRootReadGroup(s: String): DataGroupException(message = s)
    class NoRecordForProxy: DataGroupException()
    class NoRecordForIdentifier(identifier: Identifier<EncryptedFHIRRRecord>): DataGroupException()
    class NoSalt: DataGroupException()
    class InsertionNotNeeded: DataGroupException()
    class CannotCreateUniqueRecordIdentifier: DataGroupException()
    class IntegrityError(s: String): DataGroupException()
    class DataGroupOutOfDate(s: String): DataGroupException()
    class NoSynchronizedTime: DataGroupException()
}
