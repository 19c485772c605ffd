/*
 * Tells which stored FHIR record types feed each IPS section. Each object of the sealed class
 * holds a fixed list of record types. forSection picks an object by section and returns only its
 * list, so callers never handle the objects themselves.
 */
package org.bralaren.android.phr.data.fhir.ips.generator

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.ips.api.IpsSectionEnum

internal sealed class SectionRecordType(private val fhirRecordTypes: List<FHIRRecordType>) {

  object AllergyIntolerance : SectionRecordType(listOf(FHIRRecordType.Allergies))
  /**
   * Uses requests and statements but not MedicationOrders, even though the DataType mapping groups
   * all three as medication.
   */
  object MedicationSummary : SectionRecordType(listOf(FHIRRecordType.MedicationRequests, FHIRRecordType.MedicationStatements))
  object ProblemList : SectionRecordType(listOf(FHIRRecordType.Conditions))
  object Immunization : SectionRecordType(listOf(FHIRRecordType.Immunizations))
  object Procedure : SectionRecordType(listOf(FHIRRecordType.Procedures))
  object DiagnosticResult: SectionRecordType(listOf(FHIRRecordType.DiagnosticReports, FHIRRecordType.LaboratoryResults))
  object VitalSign: SectionRecordType(listOf(FHIRRecordType.ClinicalVitals))
  /**
   * Holds the same list as ProblemList, so both the problem list and the illness history draw on
   * Conditions records.
   */
  object Condition: SectionRecordType(listOf(FHIRRecordType.Conditions))
  object PlanOfCare: SectionRecordType(listOf(FHIRRecordType.CarePlan))

  /**
   * An empty list means the section draws no records.
   */
  object NotSupported: SectionRecordType(emptyList())

  companion object {
    /**
     * An exhaustive when over IpsSectionEnum, so every section must map to some object, with
     * NotSupported as the fallback.
     */
    fun forSection(section: IpsSectionEnum): List<FHIRRecordType> = when(section) {
      IpsSectionEnum.ALLERGY_INTOLERANCE -> AllergyIntolerance
      IpsSectionEnum.MEDICATION_SUMMARY -> MedicationSummary
      IpsSectionEnum.PROBLEM_LIST -> ProblemList
      IpsSectionEnum.IMMUNIZATIONS -> Immunization
      IpsSectionEnum.PROCEDURES -> Procedure
      IpsSectionEnum.DIAGNOSTIC_RESULTS -> DiagnosticResult
      // Pregnancy and social history reuse the vital-sign record types.
      IpsSectionEnum.VITAL_SIGNS,
      IpsSectionEnum.PREGNANCY ,
      IpsSectionEnum.SOCIAL_HISTORY -> VitalSign
      IpsSectionEnum.ILLNESS_HISTORY -> Condition
      IpsSectionEnum.PLAN_OF_CARE -> PlanOfCare
      IpsSectionEnum.FUNCTIONAL_STATUS,
      IpsSectionEnum.ADVANCE_DIRECTIVES ,
      IpsSectionEnum.MEDICAL_DEVICES -> NotSupported
    }.fhirRecordTypes
  }
}
