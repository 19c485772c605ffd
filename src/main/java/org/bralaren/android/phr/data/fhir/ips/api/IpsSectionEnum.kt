/*
 * The sections of an International Patient Summary Composition, each with its title, its LOINC
 * section code and the template name that its narrative is written with (see ipsproperties).
 */
package org.bralaren.android.phr.data.fhir.ips.api

enum class IpsSectionEnum(val title: String, val loincCode: String, val templateName: String, val required: Boolean = false) {
    ALLERGY_INTOLERANCE("Allergies and Intolerances", "48765-2", "allergyintolerance", true),
    MEDICATION_SUMMARY("Medication Summary", "10160-0", "medicationsummary", true),
    PROBLEM_LIST("Problem List", "11450-4", "problemlist", true),
    IMMUNIZATIONS("History of Immunizations", "11369-6", "immunizations"),
    PROCEDURES("History of Procedures", "47519-4", "historyofprocedures"),
    MEDICAL_DEVICES("Medical Devices", "46264-8", "medicaldevices"),
    DIAGNOSTIC_RESULTS("Diagnostic Results", "30954-2", "diagnosticresults"),
    VITAL_SIGNS("Vital Signs", "8716-3", "vitalsigns"),
    ILLNESS_HISTORY("Past History of Illnesses", "11348-0", "pasthistoryofillness"),
    PREGNANCY("Pregnancy Information", "10162-6", "pregnancy"),
    SOCIAL_HISTORY("Social History", "29762-2", "socialhistory"),
    FUNCTIONAL_STATUS("Functional Status", "47420-5", "functionalstatus"),
    PLAN_OF_CARE("Plan of Care", "18776-5", "planofcare"),
    ADVANCE_DIRECTIVES("Advance Directives", "42348-3", "advancedirectives");

    /** The profile that the section's narrative Bundle carries, which picks its template. */
    val profile get() = "http://hl7.org/fhir/uv/ips/StructureDefinition/Composition-uv-ips#$templateName"
}
