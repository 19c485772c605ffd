/*
 * Defines the browse categories shown to the user, each tying one or more FHIR record types to a
 * title string and an icon. fromDataType and forDataType turn an incoming DataType into a
 * category, and getVisibleTypes picks which categories to list, adding the payer ones only when
 * the build flag is on. Several record types can share one category, as the three medication
 * record types do.
 */
package org.bralaren.android.phr.ui.browse

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.R

@Keep
enum class DataTypeViewType(val recordTypes: List<FHIRRecordType>, @StringRes val titleResId: Int, @DrawableRes val iconResId: Int) {
    Allergies(listOf(FHIRRecordType.Allergies), R.string.allergies, R.drawable.allergies),
    ClinicalVitals(listOf(FHIRRecordType.ClinicalVitals), R.string.clinical_vitals, R.drawable.clinical_vitals),
    Conditions(listOf(FHIRRecordType.Conditions), R.string.conditions, R.drawable.conditions),
    Immunizations(listOf(FHIRRecordType.Immunizations), R.string.immunizations, R.drawable.immunizations),
    LabResults(listOf(FHIRRecordType.LaboratoryResults), R.string.lab_results, R.drawable.lab_results),
    Medications(listOf(FHIRRecordType.MedicationOrders, FHIRRecordType.MedicationStatements, FHIRRecordType.MedicationRequests), R.string.medications, R.drawable.medications),
    Procedures(listOf(FHIRRecordType.Procedures), R.string.procedures, R.drawable.procedures),
    /**
     * AllMedicalRecords lists the nine record types of the seven clinical categories above, so a
     * new clinical record type must be added here as well as to its own entry.
     */
    AllMedicalRecords(listOf(FHIRRecordType.Allergies, FHIRRecordType.ClinicalVitals, FHIRRecordType.Conditions, FHIRRecordType.Immunizations, FHIRRecordType.LaboratoryResults, FHIRRecordType.MedicationOrders, FHIRRecordType.MedicationStatements, FHIRRecordType.MedicationRequests, FHIRRecordType.Procedures), R.string.all_medical_records, R.drawable.all_medical_records),
    /**
     * The two payer categories reuse the procedures icon.
     */
    Coverage(listOf(FHIRRecordType.Coverage), R.string.coverage, R.drawable.procedures),
    ExplanationOfBenefits(listOf(FHIRRecordType.ExplanationOfBenefit), R.string.explanation_of_benefits, R.drawable.procedures);

    companion object {

        private val ClinicalTypes = listOf(
            Allergies,
            ClinicalVitals,
            Conditions,
            Immunizations,
            LabResults,
            Medications,
            Procedures,
            AllMedicalRecords
        )

        private val PayerTypes = listOf(
            Coverage,
            ExplanationOfBenefits
        )

        /**
         * Matches DataType subtypes to categories, and any type outside FHIRResource or any
         * unlisted FHIRResource subtype throws, so OMHealthResource has to go through forDataType.
         * It never yields AllMedicalRecords; for example, MedicationResource gives Medications.
         */
        fun fromDataType(dataType: DataType): DataTypeViewType = when (dataType) {
            is DataType.FHIRResource -> when (dataType) {
                is DataType.ClinicalResource.AllergyIntoleranceResource -> Allergies
                is DataType.ClinicalResource.ClinicalVitalsResource -> ClinicalVitals
                is DataType.ClinicalResource.ConditionsResource -> Conditions
                is DataType.ClinicalResource.ImmunizationsResource -> Immunizations
                is DataType.ClinicalResource.LaboratoryResultsResource -> LabResults
                is DataType.ClinicalResource.MedicationResource -> Medications
                is DataType.ClinicalResource.ProceduresResource -> Procedures
                is DataType.PayerResource.CoverageResource -> Coverage
                is DataType.PayerResource.ExplanationOfBenefitResource -> ExplanationOfBenefits
                else -> throw Exception("Unsupported Resource Type")
            }
            else -> throw Exception("Unsupported Resource Type")
        }

        /**
         * As fromDataType, with the mHealth readings (blood pressure, heart rate, glucose) shown as
         * clinical vitals.
         */
        fun forDataType(dataType: DataType): DataTypeViewType =
            if (dataType is DataType.OMHealthResource) ClinicalVitals else fromDataType(dataType)

        // Payer types are only listed when the flag is set.
        fun getVisibleTypes() =
            if (BuildConfig.BLUE_BUTTON_UI_ENABLED) {
                // With the flag on this yields ten categories, clinical first; with it off, only
                // the eight clinical ones.
                ClinicalTypes + PayerTypes
            } else {
                ClinicalTypes
            }
    }
}
