/*
 * Sealed exception family with an IntegrityError case carrying a message.
 */
package org.bralaren.android.phr.data.fhir.datagroup

sealed class ReadDataGroupPermissionCheckerError(s: String): Exception(s) {
    class IntegrityError(s: String): ReadDataGroupPermissionCheckerError(s)
}
