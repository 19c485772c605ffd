/*
 * Maps DSTU2 enum constants to case numbers by their ordinal, so a switch can branch on an int
 * looked up in an array.
 */
package app.fhir.validation;

import org.hl7.fhir.dstu2.model.Condition;
import org.hl7.fhir.dstu2.model.DiagnosticReport;

// Ordinal lookup tables for switches over DSTU2 enums.
public final class FhirSwitchMaps
{
	/**
	 * Indexed by ConditionVerificationStatus ordinal: NULL maps to 1, and every other status stays
	 * 0, the default for a new int array.
	 */
	public static final int[] $SwitchMap$org$hl7$fhir$dstu2$model$Condition$ConditionVerificationStatus = new int[Condition.ConditionVerificationStatus.values().length];
	public static final int[] $SwitchMap$org$hl7$fhir$dstu2$model$Condition$ConditionVerificationStatus$;
	public static final int[] $SwitchMap$org$hl7$fhir$dstu2$model$DiagnosticReport$DiagnosticReportStatus;
	
	static
	{
		$SwitchMap$org$hl7$fhir$dstu2$model$Condition$ConditionVerificationStatus[Condition.ConditionVerificationStatus.NULL.ordinal()] = 1;
		// A second table over the same enum, in which only ENTEREDINERROR maps to 1, so the two
		// switches can pick different constants.
		$SwitchMap$org$hl7$fhir$dstu2$model$Condition$ConditionVerificationStatus$ = new int[Condition.ConditionVerificationStatus.values().length];
		$SwitchMap$org$hl7$fhir$dstu2$model$Condition$ConditionVerificationStatus$[Condition.ConditionVerificationStatus.ENTEREDINERROR.ordinal()] = 1;
		// For DiagnosticReportStatus, only NULL maps to 1 and every other status reads 0.
		$SwitchMap$org$hl7$fhir$dstu2$model$DiagnosticReport$DiagnosticReportStatus = new int[DiagnosticReport.DiagnosticReportStatus.values().length];
		$SwitchMap$org$hl7$fhir$dstu2$model$DiagnosticReport$DiagnosticReportStatus[DiagnosticReport.DiagnosticReportStatus.NULL.ordinal()] = 1;
	}
}
