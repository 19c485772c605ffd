/*
 * Offers one helper for reads that may hit missing values.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

/**
 * Runs the accessor and returns null if it throws a
 * NullPointerException because a value is missing
 */
fun <T> invokeSafely(accessor: () -> T): T? {
    try {
        return accessor.invoke()
    } catch (e: NullPointerException) {
        return null
    }
}
