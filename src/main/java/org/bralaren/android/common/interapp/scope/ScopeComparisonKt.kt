/*
 * Merges the code allow lists of all the scopes into one map from coding system to codes. When a
 * coding system repeats, only its last codes in iteration order are kept.
 */
@file:JvmName("ScopeComparisonKt")

package org.bralaren.android.common.interapp.scope

private fun buildAllowListMap(list: Collection<Scope>): Map<String, List<String>> {
    return list.flatMap { scope ->
        scope.recordCodeAllowList.orEmpty().map {
            it.codingSystem to it.codes
        }
    }.toMap()
}

fun toAllowListMap(list: Collection<Scope>) = buildAllowListMap(list)
