/*
 * Assigns each FhirVersionEnum constant a fixed integer through a when with no else branch, so
 * every constant must be listed.
 */
package org.bralaren.android.phr.data.fhir.util

import ca.uhn.fhir.context.FhirVersionEnum

val FhirVersionEnum.stableValue: Int
    get() = when (this) {
        FhirVersionEnum.DSTU2 -> 1
        FhirVersionEnum.DSTU2_HL7ORG -> 2
        FhirVersionEnum.DSTU2_1 -> 3
        FhirVersionEnum.DSTU3 -> 4
        FhirVersionEnum.R4 -> 5
        FhirVersionEnum.R5 -> 6
        // R4B is numbered 7, after R5's 6, so these numbers don't follow version order and can't
        // be compared as versions.
        FhirVersionEnum.R4B -> 7
    }
