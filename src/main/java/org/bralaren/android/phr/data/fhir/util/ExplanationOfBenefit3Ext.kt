/*
 * Reads an ExplanationOfBenefit's claim type from the codings that belong to the ex-claimtype
 * system.
 */
package org.bralaren.android.phr.data.fhir.util

import java.util.Locale

import org.hl7.fhir.dstu3.model.ExplanationOfBenefit
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode

private fun ExplanationOfBenefit.claimTypeSystem(): String = "http://hl7.org/fhir/ex-claimtype"

fun ExplanationOfBenefit.getCHClaimType(): CHFhirClaimTypeCode? {
    return if (this.hasType() && this.type.hasCoding())
        invokeSafely { this.type.coding }?.mapNotNull {
            // The system is lowercased with Locale.US before comparison, so matching the system
            // ignores case.
            if (invokeSafely { it.system }?.lowercase(Locale.US) == claimTypeSystem()) {
                it
            } else {
                null
            }
        }?.mapNotNull { CHFhirClaimTypeCode.fromCode(it.code) }?.firstOrNull() else null
}
