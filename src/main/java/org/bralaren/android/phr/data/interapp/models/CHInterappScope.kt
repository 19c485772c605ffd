/*
 * A plain value, not a Room entity, that pairs a data type and access level with the set of codes
 * allowed under them.
 */
package org.bralaren.android.phr.data.interapp.models

import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope

internal data class CHInterappScope(
    val dataType: DataType,
    val access: Scope.Access,
    val allowedCodes: Set<String>
)
