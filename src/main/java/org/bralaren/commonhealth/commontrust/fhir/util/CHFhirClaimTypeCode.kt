/*
 * Lists claim types, each carrying a lowercase code string that stays private.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

enum class CHFhirClaimTypeCode(private val code: String) {
    INSTITUTIONAL("institutional"),
    ORAL("oral"),
    PHARMACY("pharmacy"),
    PROFESSIONAL("professional"),
    VISION("vision");

    companion object
}
