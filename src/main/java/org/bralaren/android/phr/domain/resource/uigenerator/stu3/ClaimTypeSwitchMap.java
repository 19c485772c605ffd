/*
 * Holds a lookup table indexed by enum ordinal that turns CHFhirClaimTypeCode constants into small
 * case numbers for a switch. INSTITUTIONAL maps to 1, and every other constant keeps the default
 * 0.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.stu3;

import org.hl7.fhir.dstu3.model.ExplanationOfBenefit;
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode;

public final class ClaimTypeSwitchMap {
  public static final int[] $SwitchMap$org$hl7$fhir$dstu3$model$ExplanationOfBenefit$ExplanationOfBenefitStatus;

  static {
    int[] statusMapping = new int[ExplanationOfBenefit.ExplanationOfBenefitStatus.values().length];
    $SwitchMap$org$hl7$fhir$dstu3$model$ExplanationOfBenefit$ExplanationOfBenefitStatus = new int[CHFhirClaimTypeCode.values().length];
    $SwitchMap$org$hl7$fhir$dstu3$model$ExplanationOfBenefit$ExplanationOfBenefitStatus[CHFhirClaimTypeCode.INSTITUTIONAL.ordinal()] = 1;
  }
}
