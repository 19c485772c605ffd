/*
 * Decodes JSON text into a set of Scope values. A new lenient Json is built on each call, so
 * unknown keys are ignored rather than failing.
 */
package org.bralaren.android.common.interapp.scope

import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.json.Json

object ScopeSet {
    fun fromJson(jsonString: String): Set<Scope> =
        Json { ignoreUnknownKeys = true }.decodeFromString(
            SetSerializer(Scope.serializer()),
            jsonString
        )
}
