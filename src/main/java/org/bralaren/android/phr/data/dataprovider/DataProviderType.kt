/*
 * Maps each kind of data provider to a short code string and to the set of FHIR record types that
 * may be queried from it. fromDataProviderTypeString turns a code back into a constant, and
 * supportedFHIRRecordTypes picks one of the companion's precomputed sets. The DSTU2, Cigna and R4
 * sets are built as all FHIRRecordType values minus listed types and RecordTypesWithoutQuery. The
 * Labcorp, generic lab and Blue Button sets are fixed lists.
 */
package org.bralaren.android.phr.data.dataprovider

import org.bralaren.android.common.interapp.FHIRRecordType

enum class DataProviderType(val dataProviderTypeString: String) {

    LocalDevSandboxDSTU2("LD2"),
    LocalDevSandboxR4("LD4"),

    SMARTSandboxDSTU2("SS2"),
    SMARTSandboxDSTU2NoProcedures("SS2_NO_PROCEDURE"),
    SMARTSandboxR4("SS4"),

    EpicSandboxDSTU2("ES2"),
    EpicSandboxR4("ES4"),

    OpenEpicDSTU2("OE2"),
    OpenEpicDSTU2NoProcedures("OE2_NO_PROCEDURE"),

    CernerSandboxDSTU2("CS2"),

    LabcorpDSTU2("LC2"),
    VALighthouseDSTU2("VA_STU2"),
    GenericLabDSTU2("GEN_LAB_DSTU2"),

    BlueButtonSTU3("BB_STU3"),
    BlueButtonR4("BB_R4"),

    CignaR4("CIGNA_R4"),

    OpenMHealth("OMH"),

    // mHealth vendors, each served by its own shim (IHealthShim, OmronShim).
    IHealth("IHEALTH"),
    Omron("OMRON");

    /**
     * Thrown by fromDataProviderTypeString, with the unmatched code as its message.
     */
    class UnknownDataProviderType(s: String) : Exception(s)

    /**
     * The getter runs on every access. Most branches return a shared companion set, but the
     * NoProcedures branch builds a new set each time.
     */
    val supportedFHIRRecordTypes: Set<FHIRRecordType>
        get() = when (this) {

            LocalDevSandboxDSTU2, SMARTSandboxDSTU2, EpicSandboxDSTU2,
            CernerSandboxDSTU2, OpenEpicDSTU2, VALighthouseDSTU2 -> {
                SupportedFHIRRecordTypesForNormalDSTU2
            }

            SMARTSandboxDSTU2NoProcedures, OpenEpicDSTU2NoProcedures -> {
                //Same as the normal DSTU2 set, but without Procedures
                SupportedFHIRRecordTypesForNormalDSTU2
                    .filter { it != FHIRRecordType.Procedures }
                    .toSet()
            }

            LabcorpDSTU2 -> {
                SupportedFHIRRecordTypesForLabcorpDSTU2
            }

            GenericLabDSTU2 -> {
                SupportedFHIRRecordTypesForGenericLabDSTU2
            }

            BlueButtonSTU3, BlueButtonR4 -> {
                SupportedFHIRRecordTypesForBlueButton
            }

            CignaR4 -> {
                SupportedFHIRRecordTypesForCignaR4
            }

            SMARTSandboxR4 -> {
                SupportedFHIRRecordTypesForNormalR4
            }

            else -> {
                // This branch covers LocalDevSandboxR4, EpicSandboxR4, OpenMHealth, IHealth and
                // Omron. Reading the property on any of them throws, so callers must handle
                // NotSupported for those kinds.
                throw DataProviderException.NotSupported(this.dataProviderTypeString)
            }

        }

    companion object {

        /**
         * A linear scan with exact, case-sensitive matching. For example, "SS2" gives
         * SMARTSandboxDSTU2 and "ss2" throws UnknownDataProviderType. All codes are distinct, so
         * at most one constant can match.
         */
        fun fromDataProviderTypeString(dataProviderTypeString: String): DataProviderType {
            return DataProviderType.values().find { it.dataProviderTypeString == dataProviderTypeString }
                ?: throw UnknownDataProviderType(dataProviderTypeString)
        }

        /**
         * Built by exclusion, so any new FHIRRecordType becomes supported here, and in the Cigna
         * and normal R4 sets, automatically, unless no query provider searches it. The Labcorp, GenericLab and BlueButton sets are
         * explicit lists and do not pick it up.
         */
        private val RecordTypesWithoutQuery = setOf(
            FHIRRecordType.Composition, FHIRRecordType.Practitioner, FHIRRecordType.Organization, FHIRRecordType.PractitionerRole,
            FHIRRecordType.CarePlan, FHIRRecordType.Goal, FHIRRecordType.DocumentReference, FHIRRecordType.Provenance, FHIRRecordType.Observation,
        )

        /**
         * Companion properties are initialized in declaration order, so RecordTypesWithoutQuery
         * must stay above the derived sets, or their filters would see it uninitialized. This set
         * serves the six plain DSTU2 kinds and is the base for the two NoProcedures kinds.
         */
        private val SupportedFHIRRecordTypesForNormalDSTU2: Set<FHIRRecordType> =
            FHIRRecordType.values()
                .filter { recordType ->
                    when (recordType) {
                        // The branches are tried in order, so these explicit exclusions apply
                        // before the shared one. DSTU2 drops MedicationRequests but keeps
                        // MedicationOrders and MedicationStatements, which is the reverse of the
                        // R4 sets.
                        FHIRRecordType.Medications,
                        FHIRRecordType.MedicationRequests,
                        FHIRRecordType.ExplanationOfBenefit,
                        FHIRRecordType.Coverage -> {
                            false
                        }
                        in RecordTypesWithoutQuery -> false
                        else -> true
                    }
                }
                .toSet()

        /**
         * Only Patient and DiagnosticReports; Labcorp is never queried for other record types.
         */
        private val SupportedFHIRRecordTypesForLabcorpDSTU2: Set<FHIRRecordType> =
            setOf(
                FHIRRecordType.Patient,
                FHIRRecordType.DiagnosticReports,
            )

        /**
         * The same as Labcorp plus LaboratoryResults.
         */
        private val SupportedFHIRRecordTypesForGenericLabDSTU2: Set<FHIRRecordType> =
            setOf(
                FHIRRecordType.Patient,
                FHIRRecordType.DiagnosticReports,
                FHIRRecordType.LaboratoryResults,
            )

        /**
         * Shared by BlueButtonSTU3 and BlueButtonR4. It is limited to patient and claims data.
         */
        private val SupportedFHIRRecordTypesForBlueButton: Set<FHIRRecordType> =
            setOf(
                FHIRRecordType.Patient,
                FHIRRecordType.Coverage,
                FHIRRecordType.ExplanationOfBenefit,
            )

        /**
         * Unlike the normal R4 set, this one keeps ExplanationOfBenefit and Coverage, and it also
         * keeps MedicationRequests.
         */
        private val SupportedFHIRRecordTypesForCignaR4: Set<FHIRRecordType> =
            FHIRRecordType.values()
                .filter {
                    when (it) {
                        FHIRRecordType.Medications,
                        FHIRRecordType.MedicationOrders,
                        FHIRRecordType.MedicationStatements -> {
                            false
                        }
                        in RecordTypesWithoutQuery -> false
                        else -> true
                    }
                }
                .toSet()

        /**
         * Used only by SMARTSandboxR4. It excludes both the older medication types and the claims
         * types.
         */
        private val SupportedFHIRRecordTypesForNormalR4: Set<FHIRRecordType> =
            FHIRRecordType.values()
                .filter { recordType ->
                    when (recordType) {
                        FHIRRecordType.Medications,
                        FHIRRecordType.MedicationOrders,
                        FHIRRecordType.MedicationStatements,
                        FHIRRecordType.ExplanationOfBenefit,
                        FHIRRecordType.Coverage -> {
                            false
                        }
                        in RecordTypesWithoutQuery -> false
                        else -> true
                    }
                }
                .toSet()

    }

}
