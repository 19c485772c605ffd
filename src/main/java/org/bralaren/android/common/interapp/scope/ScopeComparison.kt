/*
 * Checks whether the scopes in second fit within those in first. Both sets are grouped by their
 * data type and access pair. For each pair, second's allowed codes under each coding system must
 * be a subset of first's. An empty second always fits, and an empty first fits only an empty
 * second.
 */
package org.bralaren.android.common.interapp.scope

data class ScopeComparison internal constructor(
    val first: Set<Scope>,
    val second: Set<Scope>
) {
    fun matches(): Boolean {
        if (first.isEmpty() && second.isEmpty()) {
            return true
        }

        if (first.isEmpty()) {
            return false
        }

        if(second.isEmpty()) {
            return true
        }

        val scopes1 = first.groupBy { it.dataType to it.access }
        val scopes2 = second.groupBy { it.dataType to it.access }

        // Any data type and access pair that appears only in second makes the match fail.
        val implicitlyDenied = scopes2.filterKeys { !scopes1.containsKey(it) }
        if (implicitlyDenied.isNotEmpty()) return false

        return scopes1.map { (key, value: List<Scope>) ->
            val value2: List<Scope> = scopes2[key] ?: return@map true

            val allowListMap1 = toAllowListMap(value)
            val allowListMap2 = toAllowListMap(value2)

            // An empty allow list in first puts no limit on codes for this pair, so it covers
            // anything second asks for.
            if(allowListMap1 == allowListMap2 || allowListMap1.isEmpty()) return@map true

            // First is restricted at this point, so a second with no allow list, or one naming
            // more coding systems, cannot fit.
            if (allowListMap2.isEmpty() || allowListMap2.size > allowListMap1.size) {
                return@map false
            }

            // For example, first {A: [1, 2]} covers second {A: [1]} but not {A: [3]} or {B: [1]}.
            allowListMap2.map { (key, values2) ->
                val values = allowListMap1[key]
                values != null && values.containsAll(values2)
            }.reduce { a, b -> a && b }
        }.reduce { a, b -> a && b }
    }
}
