/*
 * Decodes JSON text into a set of Scope values with Scope's own Moshi adapter, so unknown keys
 * are skipped rather than failing.
 */
package org.bralaren.android.common.interapp.scope

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

object ScopeSet {
    fun fromJson(jsonString: String): Set<Scope> =
        Moshi.Builder().add(DataType.adapter).build().adapter<Set<Scope>>(
            Types.newParameterizedType(Set::class.java, Scope::class.java)
        ).fromJson(jsonString) ?: emptySet()
}
