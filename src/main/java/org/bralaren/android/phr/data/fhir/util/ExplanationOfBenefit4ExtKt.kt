/*
 * Reads an R4 ExplanationOfBenefit's type codings and turns the one from the claim-type code
 * system into a CHFhirClaimTypeCode, or null when there is no type, no coding or no single match.
 */
package org.bralaren.android.phr.data.fhir.util

import java.util.Locale
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode

/**
 * singleOrNull gives null both when no coding maps to a code and when two or more do, so a
 * duplicate coding loses the result instead of picking one.
 */
fun ExplanationOfBenefit.getCHClaimType(): CHFhirClaimTypeCode? =
    if (!hasType() || !type.hasCoding()) null else {
        // Only codings from the claim-type code system are considered.
        invokeSafely { type.coding }
            ?.filter { invokeSafely { it.system }?.lowercase(Locale.US) == getClaimTypeSystem() }
            ?.mapNotNull { CHFhirClaimTypeCode.fromCode(it.code) }
            ?.singleOrNull()
    }

/**
 * The constant is all lowercase because each coding's system is lowercased before the comparison,
 * so a system written with "CodeSystem" in mixed case still matches.
 */
private fun ExplanationOfBenefit.getClaimTypeSystem(): String = "http://terminology.hl7.org/codesystem/claim-type"
