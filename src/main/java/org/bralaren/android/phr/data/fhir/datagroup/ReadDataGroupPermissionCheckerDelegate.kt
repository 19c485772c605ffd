package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

/**
 * resolveScopes signals an unresolvable group with DataGroupException.IntegrityError, not with
 * ReadDataGroupPermissionCheckerError.
 */
interface ReadDataGroupPermissionCheckerDelegate {
    // resolves the scopes of a data group, throws if it cannot be resolved
    @Throws(DataGroupException.IntegrityError::class)
    suspend fun resolveScopes(readDataGroup: ReadDataGroup): Set<Scope>?

    //resolve code to a string representation
    suspend fun resolveCodeDisplay(code: Code): String
}
