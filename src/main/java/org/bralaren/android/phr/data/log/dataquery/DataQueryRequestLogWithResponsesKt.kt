/*
 * Adds up the response counts of all request logs; an empty collection gives 0.
 */
@file:JvmName("DataQueryRequestLogWithResponsesKt")

package org.bralaren.android.phr.data.log.dataquery

fun Collection<DataQueryRequestLogWithResponses>.responsesCount(): Int {
    var result = 0
    forEach { result += it.responses.size }
    return result
}
