/*
 * Pairs a code with the coding system it belongs to.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class Code(
    val system: String,
    val code: String,
) {
    companion object
}
