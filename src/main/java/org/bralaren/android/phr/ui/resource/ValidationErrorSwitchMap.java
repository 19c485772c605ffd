/*
 * Numbers the 28 ValidationError constants from 1 to 28 by ordinal, in the order listed, once when
 * the class initializes. A switch that reads this table gets a fixed case number for each
 * constant, whatever the enum's declaration order is.
 */
package org.bralaren.android.phr.ui.resource;

import app.validation.ValidationError;

// Ordinal lookup table for switches over ValidationError.
public final class ValidationErrorSwitchMap {
   /**
    * The length follows the enum's constant count at load time; a constant added to
    * ValidationError but not assigned here keeps 0, which matches none of the numbered cases.
    */
   public static final int[] $SwitchMap$fhir$validation$core$resource$result$ValidationError = new int[ValidationError.values().length];

   static {
      // DATE_MISSING, ID_MISSING and PATIENT_REF_MISSING are interleaved with INCORRECT_TYPE, so
      // the case numbers do not group errors by kind.
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.DATE_MISSING.ordinal()] = 1;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INCORRECT_TYPE.ordinal()] = 2;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.ID_MISSING.ordinal()] = 3;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.PATIENT_REF_MISSING.ordinal()] = 4;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_STATUS.ordinal()] = 5;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_STATUS.ordinal()] = 6;
      // Numbers 7 through 11 cover MISSING_IDENTIFIER, CONTAINS_INVALID_IDENTIFIER,
      // CONTAINS_INVALID_NAME, MISSING_GENDER and MISSING_DOB.
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_IDENTIFIER.ordinal()] = 7;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.CONTAINS_INVALID_IDENTIFIER.ordinal()] = 8;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.CONTAINS_INVALID_NAME.ordinal()] = 9;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_GENDER.ordinal()] = 10;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_DOB.ordinal()] = 11;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_SUBSTANCE.ordinal()] = 12;
      // Numbers 13 through 20 cover the category, code, value, data-absent-reason,
      // verification-status and clinical-status constants.
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_CATEGORY.ordinal()] = 13;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_CATEGORY.ordinal()] = 14;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_CODE.ordinal()] = 15;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_CODE.ordinal()] = 16;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_VALUE.ordinal()] = 17;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_DATA_ABSENT_REASON.ordinal()] = 18;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_VERIFICATION_STATUS.ordinal()] = 19;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_CLINICAL_STATUS.ordinal()] = 20;
      // Numbers 21 through 25 cover the missing performer, was-not-given, reported, prescriber and
      // medication constants.
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_PERFORMER.ordinal()] = 21;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_WAS_NOT_GIVEN.ordinal()] = 22;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_REPORTED.ordinal()] = 23;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_PRESCRIBER.ordinal()] = 24;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_MEDICATION.ordinal()] = 25;
      // The last three numbers, 26 to 28, go to INVALID_REFERENCE, INVALID_ID and MISSING_VALUE,
      // so the highest case number equals the count of assignments, 28.
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_REFERENCE.ordinal()] = 26;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.INVALID_ID.ordinal()] = 27;
      $SwitchMap$fhir$validation$core$resource$result$ValidationError[ValidationError.MISSING_VALUE.ordinal()] = 28;
   }
}
