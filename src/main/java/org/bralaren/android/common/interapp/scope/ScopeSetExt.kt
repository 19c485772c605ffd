/*
 * Encodes a set of Scope values to JSON with default Json settings, the reverse of
 * ScopeSet.fromJson.
 */
package org.bralaren.android.common.interapp.scope

import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.json.Json

fun Set<Scope>.toJson(): String =
    Json.encodeToString(SetSerializer(Scope.serializer()), this)
