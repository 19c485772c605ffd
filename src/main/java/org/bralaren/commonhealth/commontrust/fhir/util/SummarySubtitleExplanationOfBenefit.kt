/*
 * Returns the display text of the ExplanationOfBenefit status enum, or null when status is null;
 * set benefit first.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.ExplanationOfBenefit

internal class SummarySubtitleExplanationOfBenefit: () -> String? {
    lateinit var benefit: ExplanationOfBenefit
    
    override operator fun invoke(): String? {
        return benefit.status?.display
    }
}
