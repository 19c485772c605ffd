/*
 * Maps claim type strings to enum constants, ignoring the case of the input.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import java.util.Locale

enum class CHFhirClaimTypeCode(val code: String) {
    INSTITUTIONAL("institutional"),
    ORAL("oral"),
    PHARMACY("pharmacy"),
    PROFESSIONAL("professional"),
    VISION("vision");

    companion object {
        fun fromCode(code: String): CHFhirClaimTypeCode? {
            // Input is lowercased with Locale.US, so "Oral" matches ORAL; strings that match no
            // code return null.
            return values().firstOrNull { it.code == code.lowercase(Locale.US) }
        }
    }
}
