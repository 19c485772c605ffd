/*
 * Returns the type concept of the assigned ExplanationOfBenefit; benefit is lateinit and must be
 * set before this is invoked.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.ExplanationOfBenefit

internal class SummaryTitleExplanationOfBenefit: () -> CodeableConcept? {
    lateinit var benefit: ExplanationOfBenefit
    
    override operator fun invoke(): CodeableConcept? {
        return benefit.type
    }
}
