/*
 * Encodes a set of Scope values to JSON with Scope's Moshi adapter, the reverse of
 * ScopeSet.fromJson.
 */
package org.bralaren.android.common.interapp.scope

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

fun Set<Scope>.toJson(): String =
    Moshi.Builder().add(DataType.adapter).build().adapter<Set<Scope>>(
        Types.newParameterizedType(Set::class.java, Scope::class.java)
    ).toJson(this)
