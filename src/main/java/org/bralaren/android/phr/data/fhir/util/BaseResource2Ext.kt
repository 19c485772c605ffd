/*
 * Turns FHIR DSTU2 resources into display text and metadata: a title, a subtitle, a primary date,
 * a record type, an entered-in-error flag, codes, an encounter reference, and a patient's name and
 * birth date. Each public property dispatches on the concrete resource class with a `when` and
 * hands off to a private helper for that type. Those helpers share lower-level formatters for
 * quantities, ranges, ratios, periods and codeable concepts. Observation titles and subtitles
 * first call inferRecordType, which throws when the category code is neither laboratory nor
 * vital-signs. dateIsMissing goes through hasPrimaryDate to primaryDate, so unlisted resource
 * types throw there as well.
 */
package org.bralaren.android.phr.data.fhir.util

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.hl7.fhir.dstu2.model.AllergyIntolerance
import org.hl7.fhir.dstu2.model.Attachment
import org.hl7.fhir.dstu2.model.BaseResource
import org.hl7.fhir.dstu2.model.CodeableConcept
import org.hl7.fhir.dstu2.model.Coding
import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.dstu2.model.DateTimeType
import org.hl7.fhir.dstu2.model.DiagnosticReport
import org.hl7.fhir.dstu2.model.Immunization
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationOrder
import org.hl7.fhir.dstu2.model.MedicationStatement
import org.hl7.fhir.dstu2.model.Observation
import org.hl7.fhir.dstu2.model.Patient
import org.hl7.fhir.dstu2.model.Period
import org.hl7.fhir.dstu2.model.Procedure
import org.hl7.fhir.dstu2.model.Quantity
import org.hl7.fhir.dstu2.model.Range
import org.hl7.fhir.dstu2.model.Ratio
import org.hl7.fhir.dstu2.model.Reference
import org.hl7.fhir.dstu2.model.SampledData
import org.hl7.fhir.dstu2.model.TimeType
import org.hl7.fhir.dstu2.model.Type
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.CodableConcept
import org.bralaren.android.phr.data.fhir.datagroup.models.Code

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * One formatter, created once with the default locale's default date style, used only by
 * formatPeriod.
 */
private val dateFormat = SimpleDateFormat.getDateInstance()

/**
 * Builds "comparator value unit" and returns null when the quantity has no value. For example,
 * value 5.123 with unit "mg" and no comparator gives "5.13 mg".
 */
private fun formatQuantity(quantity: Quantity) : String?{
    if(!quantity.hasValue()) return null

    val buffer = StringBuilder()

    if(quantity.hasComparator()){
        buffer.append(quantity.comparator.display)
        buffer.append(" ")
    }

    // The BigDecimal value is converted to a double and rounded upward to at most two decimals by
    // formatDecimal.
    buffer.append(formatDecimal(quantity.value.toDouble()))

    // When both are present, the human-readable unit wins over the unit code.
    if(quantity.hasUnit()){
        buffer.append(" ").append(quantity.unit)
    }
    else if(quantity.hasCode()){
        buffer.append(" ").append(quantity.code)
    }

    return buffer.toString()
}

/**
 * Both bounds give "(low, high)", a single bound gets a "Low: " or "High: " label, and no bounds
 * give null. For example, low 1 mg and high 2.5 mg give "(1 mg, 2.5 mg)".
 */
private fun formatRange(range: Range) : String?{
    return when {
        range.hasLow() && range.hasHigh() -> {
            StringBuilder()
                .append('(')
                .append(formatQuantity(range.low))
                .append(", ")
                .append(formatQuantity(range.high))
                .append(')')
        }
        range.hasLow() -> {
            StringBuilder("Low: ")
                .append(formatQuantity(range.low))
        }
        range.hasHigh() -> {
            StringBuilder("High: ")
                .append(formatQuantity(range.high))
        }
        else -> null
    }?.toString()
}

/**
 * Mirrors formatRange with a colon separator. Numerator 1 mg and denominator 5 mL give "(1 mg:5
 * mL)".
 */
private fun formatRatio(ratio: Ratio) : String?{

    return when {

        ratio.hasNumerator() && ratio.hasDenominator() -> {
            StringBuilder()
                .append('(')
                .append(formatQuantity(ratio.numerator))
                .append(':')
                .append(formatQuantity(ratio.denominator))
                .append(')')
        }

        ratio.hasNumerator() -> {
            StringBuilder("Numerator: ")
                .append(formatQuantity(ratio.numerator))
        }

        ratio.hasDenominator() -> {
            StringBuilder("Denominator: ")
                .append(formatQuantity(ratio.denominator))
        }
        else -> null
    }?.toString()

}

/**
 * Returns only the human-readable display, never the reference string itself. Medication titles
 * replace a null result with "Referenced Medication".
 */
fun getReferenceDisplay(reference: Reference) : String?{
    return reference.display
}

/**
 * Only a DiagnosticReport's result references are exposed. Any other type, or a report without
 * results, yields null.
 */
val BaseResource.referencedResources : List<IBaseReference>? get(){
    return when(this){
        is DiagnosticReport -> if(hasResult()) result else null
        else -> null
    }
}

/**
 * Returns a fixed label whatever the sampled data holds.
 */
private fun describeSampledData(data: SampledData) : String {
    return "Sampled Data"
}

/**
 * A secondary line for list display; types not listed fall back to the resource id. The
 * Observation branch passes on whatever inferRecordType throws for a missing or unmatched
 * category.
 */
@get:Throws(ResourceException.UnsupportedResourceType::class)
val BaseResource.summarySubtitle : String get() {
    return when(this){
        is AllergyIntolerance -> getAllergyStatusText(this)
        is Condition -> getConditionStatusText(this)
        is DiagnosticReport -> getReportTypeText(this)
        is Immunization -> getImmunizationSubtitle(this)
        is MedicationOrder -> getMedicationOrderStatus(this)
        is MedicationStatement ->  getMedicationStatementStatus(this)
        is Observation -> getObservationSubtitle(this)
        is Procedure -> getProcedureStatus(this)
        else -> id
    }
}

/**
 * Uses the status enum's display text, or a fixed label when no status is set.
 */
private fun getAllergyStatusText(intolerance: AllergyIntolerance) : String{
    return if(intolerance.hasStatus()) intolerance.status.display
    else "Unknown Allergy Status"

}

/**
 * Only four clinical status codes map to capitalised labels; any other code, or none, gives the
 * fallback. For example, "remission" gives "Remission" and "inactive" gives "Unknown Condition
 * Status".
 */
private fun getConditionStatusText(condition: Condition) : String{
    return (if(condition.hasClinicalStatus()){
        when(condition.clinicalStatus){
            "active" -> "Active"
            "resolved" -> "Resolved"
            "relapse" -> "Relapse"
            "remission" -> "Remission"
            else -> null
        }
    } else null) ?: "Unknown Condition Status"
}

/**
 * Falls back when the category is empty, and also when getCodeableConceptText finds neither text
 * nor a coding with a display or code.
 */
private fun getReportTypeText(report: DiagnosticReport) : String{
    val concept = report.category

    return when {
        concept.isEmpty -> null
        else -> concept.let(::getCodeableConceptText)
    } ?: "Unknown Report Type"
}

/**
 * Uses the vaccine code, the same source as getImmunizationTitle, so title and subtitle can read
 * alike.
 */
private fun getImmunizationSubtitle(immunization: Immunization) : String{
    val concept = immunization.vaccineCode

    return when {
        concept.isEmpty -> null
        else -> getCodeableConceptText(concept)
    } ?: "Unknown Immunization"
}

/**
 * A null status yields the fallback label.
 */
private fun getMedicationOrderStatus(order: MedicationOrder) : String{
    return order.status?.display ?: "Unknown Medication Order Status"
}

private fun getMedicationStatementStatus(statement: MedicationStatement) : String{
    return statement.status.display
}

/**
 * The record type must be worked out first, because vitals and lab results take their text from
 * different places.
 */
private fun getObservationSubtitle(observation: Observation) : String{

    return when(observation.inferRecordType()){

        FHIRRecordType.ClinicalVitals -> {
            //vital signs
            when {
                // A top-level value takes priority over components, which are consulted only when
                // no value is set.
                observation.hasValue() -> getObservationValueText(observation)
                observation.hasComponent() ->{
                    // Each Quantity component is printed with its raw value and unit, not through
                    // formatQuantity, so no rounding applies. Components with code text "Systolic"
                    // 120 mmHg and "Diastolic" 80 mmHg give "Systolic: 120 mmHg, Diastolic: 80
                    // mmHg"; a non-Quantity component gives "Unknown".
                    observation.component.map {
                        val value = it.value
                        when(value){
                            is Quantity -> "${getCodeableConceptText(it.code)}: ${value.value} ${value.unit}"
                            else -> "Unknown"
                        }
                    }.joinToString(", ")
                }
                // With neither a value nor components, the reason the data is absent is shown
                // instead.
                observation.hasDataAbsentReason() -> getCodeableConceptText(observation.dataAbsentReason)
                else -> null
            } ?: "Unknown Value"
        }

        // Lab results skip the component step and go straight from value to data-absent reason.
        FHIRRecordType.LaboratoryResults ->{
            //lab result summary
            when {
                observation.hasValue() -> getObservationValueText(observation)
                observation.hasDataAbsentReason() -> getCodeableConceptText(observation.dataAbsentReason)
                else -> null
            } ?: "Unknown Value"
        }
        else -> "Unknown Value"
    }


}

private fun getProcedureStatus(procedure: Procedure) : String{
    return procedure.status.display

}

/**
 * The main display line for a resource; each listed type's helper supplies its own fallback label,
 * and unlisted types get "Invalid value".
 */
@get:Throws(ResourceException.UnsupportedResourceType::class)
val BaseResource.summaryTitle : String get(){
    return when(this){
        is AllergyIntolerance -> getAllergySubstanceTitle(this)
        is Condition -> getConditionTitle(this)
        is DiagnosticReport -> getPanelTitle(this)
        is Immunization -> getImmunizationTitle(this)
        is MedicationOrder -> getMedicationOrderTitle(this)
        is MedicationStatement -> getMedicationStatementTitle(this)
        is Observation -> getObservationTitle(this)
        is Procedure -> getProcedureTitle(this)
        else -> "Invalid value"
    } ?: id
}

/**
 * An empty substance concept, or one with no usable text, yields the fallback label. The same
 * pattern is repeated in the title helpers below.
 */
private fun getAllergySubstanceTitle(intolerance: AllergyIntolerance) : String{
    val concept = intolerance.substance

    return when {
        concept.isEmpty -> null
        else -> concept.let(::getCodeableConceptText)
    } ?: "Unknown Allergy Substance"
}

/**
 * Uses the condition code; the clinical status goes to the subtitle instead.
 */
private fun getConditionTitle(condition: Condition) : String{
    val concept = condition.code

    return when {
        concept.isEmpty -> null
        else -> concept.let(::getCodeableConceptText)
    } ?: "Unknown Condition"
}

private fun getPanelTitle(report: DiagnosticReport) : String{
    val concept = report.code

    return when {
        concept.isEmpty -> null
        else -> concept.let(::getCodeableConceptText)
    } ?: "Unknown Panel"
}

private fun getImmunizationTitle(immunization: Immunization) : String{
    val concept = immunization.vaccineCode

    return when {
        concept.isEmpty -> null
        else -> concept.let(::getCodeableConceptText)
    } ?: "Unknown Immunization"
}

/**
 * A codeable concept is preferred to a reference. A reference without a display becomes
 * "Referenced Medication", and a concept without usable text, or no medication at all, becomes
 * "Unknown Medication".
 */
private fun getMedicationOrderTitle(order: MedicationOrder) : String{
    return when {
        !order.hasMedication() ->  null
        order.hasMedicationCodeableConcept() ->
            order.medicationCodeableConcept
                .let(::getCodeableConceptText)
        // The `?:` here applies only inside this branch, so a referenced medication never reaches
        // the outer "Unknown Medication" fallback.
        order.hasMedicationReference() ->
            order.medicationReference
                .let(::getReferenceDisplay) ?: "Referenced Medication"
        else -> null
    } ?: "Unknown Medication"
}

/**
 * Same selection order as getMedicationOrderTitle, applied to a statement.
 */
private fun getMedicationStatementTitle(statement: MedicationStatement) : String{
    return when {
        !statement.hasMedication() ->  null
        statement.hasMedicationCodeableConcept() ->
            statement.medicationCodeableConcept
                .let(::getCodeableConceptText)
        statement.hasMedicationReference() ->
            statement.medicationReference
                .let(::getReferenceDisplay) ?: "Referenced Medication"
        else -> null
    } ?: "Unknown Medication"
}

private fun getObservationTitle(observation: Observation) : String{

    val concept = observation.code


    // inferRecordType runs before the code is examined, so an unmatched category throws even when
    // a code is present.
    return when(observation.inferRecordType()){

        FHIRRecordType.ClinicalVitals -> {
            when {
                concept.isEmpty -> null
                else -> concept.let(::getCodeableConceptText)
            } ?: "Unknown Observation"
        }
        FHIRRecordType.LaboratoryResults ->{
            when {
                concept.isEmpty -> null
                else -> concept.let(::getCodeableConceptText)
            } ?: "Unknown Observation"
        }
        else -> {
            "Unknown Observation"
        }
    }
}

private fun getProcedureTitle(procedure: Procedure) : String{
    val concept = procedure.code

    return when {
        concept.isEmpty -> null
        else -> concept.let(::getCodeableConceptText)
    } ?: "Unknown Procedure"
}

/**
 * Returns the raw time string, or an empty string when it has none.
 */
private fun formatTime(type: TimeType) : String{
    return type.asStringValue() ?: ""
}

/**
 * Turns the main coding of five resource types into the app's CodableConcept, keeping only codings
 * that carry both a system and a code. For example, codings (system "S", code "C") and (no system,
 * code "X") produce one Code(S, C). Other resource types yield null.
 */
val BaseResource.CHCodes : CodableConcept? get() {
    val concept : CodeableConcept? = when(this){
        is AllergyIntolerance -> substance
        is Condition -> code
        is Immunization -> vaccineCode
        is Observation -> code
        is Procedure -> code
        else -> null
    }

    return concept?.let {
        it
            .coding
            ?.mapNotNull { coding ->
                coding.system?.let { system ->
                    coding.code?.let { code ->
                        Code(system, code)
                    }
                }
            }
            ?.let { codes -> CodableConcept(codes) }
    }

}

/**
 * Returns the encounter's reference string for five resource types and null for every other type.
 */
val BaseResource.CHEncounter : String? get(){
    return when(this){
        is Condition -> encounter
        is Immunization -> encounter
        is MedicationOrder -> encounter
        is Observation -> encounter
        is Procedure -> encounter

        else -> null
    }?.reference
}

/**
 * Returns a fixed label whatever the attachment holds.
 */
private fun describeAttachment(attachment: Attachment) : String {
    return "Attachment"
}

/**
 * Uses the concept's text first. Otherwise it takes the first coding that has a display or a code,
 * preferring that coding's display. Codings [{code "A"}, {display "B"}] give "A", because the
 * first coding already yields a value.
 */
private fun getCodeableConceptText(concept: CodeableConcept) : String?{
    return if(concept.isEmpty) null
    else{
        concept.text
            ?: concept
                .coding.mapNotNull{
                    when {
                        it.hasDisplay() -> it.display
                        it.hasCode() -> it.code
                        else -> null
                    }
                }.firstOrNull()
    }
}

/**
 * Only a DiagnosticReport's contained resources are exposed; any other type yields null.
 */
val BaseResource.containedResources : List<IBaseResource>? get(){
    return when(this){
        is DiagnosticReport -> if(hasContained()) contained else null
        else -> null
    }
}

/**
 * Tries onset, then the recorded date, then the last occurrence, then the onset of the first
 * reaction that has one. A reaction list with no onsets yields null.
 */
private fun getAllergyOnsetDate(intolerance: AllergyIntolerance) : Date? {
    return when {
        intolerance.hasOnset() -> intolerance.onset
        intolerance.hasRecordedDate() -> intolerance.recordedDate
        intolerance.hasLastOccurence() -> intolerance.lastOccurence
        intolerance.hasReaction() ->
            intolerance.reaction
                ?.firstOrNull(AllergyIntolerance.AllergyIntoleranceReactionComponent::hasOnset)
                ?.onset

        else -> null
    }
}

/**
 * The recorded date wins, then the onset, then the abatement. Onset or abatement types other than
 * Period and DateTime give null through getTypeDate.
 */
private fun getConditionDate(condition: Condition) : Date? {

    val onsetDate = condition.onset?.let(::getTypeDate)
    val abatementDate = condition.abatement?.let(::getTypeDate)

    return when {
        condition.hasDateRecorded() -> condition.dateRecorded
        onsetDate != null -> onsetDate
        abatementDate != null -> abatementDate
        else -> null
    }

}

/**
 * A Period contributes only its start, even when the start is missing and an end exists.
 */
private fun getTypeDate(type: Type) : Date? {
    return when(type){
        is Period -> type.start
        is DateTimeType -> type.value
        else -> null
    }
}

/**
 * The effective time is preferred to the issued instant.
 */
private fun getReportDate(report: DiagnosticReport) : Date? {

    val effectiveDate = report.effective?.let(::getTypeDate)
    val issuedDate = report.takeIf(DiagnosticReport::hasIssued)?.issued

    return when {
        effectiveDate != null -> effectiveDate
        issuedDate != null -> issuedDate
        else -> null
    }

}

private fun getImmunizationDate(immunization: Immunization) : Date? {
    return immunization.date
}

/**
 * `when(null)` tests whether writtenDate is null: a null written date gives the ended date,
 * otherwise the written date is returned.
 */
private fun getMedicationOrderDate(order: MedicationOrder) : Date? {
    val writtenDate = order.dateWritten
    val endedDate = order.dateEnded

    return when(null){
        writtenDate -> endedDate
        else -> writtenDate
    }
}

private fun getMedicationStatementDate(statement: MedicationStatement) : Date? {
    val assertedDate = statement.dateAsserted

    // The effective date is a DateTime value, or else the period's start, falling back to its end.
    val effectiveDate = when(statement.hasEffectiveDateTimeType()){
        true -> statement.effectiveDateTimeType?.value
        else ->
            when(statement.hasEffectivePeriod()){
                true ->
                    statement.effectivePeriod?.let {
                        val start = it.start
                        when {
                            start != null -> start
                            it.end != null -> it.end
                            else -> null
                        }
                    }

                else -> null
            }
    }

    // The asserted date is preferred; when it is null, the effective date is used.
    return when(null){
        assertedDate -> effectiveDate
        else -> assertedDate
    }
}

/**
 * A Period effective value gives only its start, through getTypeDate.
 */
private fun getObservationDate(observation: Observation) : Date? {
    return observation.takeIf(Observation::hasEffective)
            ?.effective
            ?.let(::getTypeDate)
}

private fun getPatientDate(patient: Patient) : Date? {
    return invokeSafely(patient::getBirthDate)
}

private fun getProcedureDate(procedure: Procedure) : Date? {
    return procedure.takeIf(Procedure::hasPerformed)
            ?.performed
            ?.let(::getTypeDate)
}

/**
 * Patient and Medication always count as having a date, even a Patient with no birth date. All
 * other types depend on primaryDate, which throws for unlisted types.
 */
val BaseResource.dateIsMissing : Boolean get(){
    return when(this){
        is Patient -> false
        is Medication -> false
        else -> !hasPrimaryDate
    }
}

private fun formatDateTime(type: DateTimeType) : String {
    return type.asStringValue() ?: ""
}

/**
 * The "#.##" pattern with CEILING rounding keeps at most two decimals and rounds toward positive
 * infinity. So 2.001 gives "2.01", 3.0 gives "3" and -1.239 gives "-1.23". The separator follows
 * the default locale.
 */
private fun formatDecimal(d: Double) : String{
    val formatter = DecimalFormat("#.##");
    formatter.roundingMode = RoundingMode.CEILING
    return formatter.format(d)
}

/**
 * Evaluates primaryDate in full, so it throws for the same unsupported types.
 */
val BaseResource.hasPrimaryDate : Boolean get(){
    return primaryDate != null
}

/**
 * Maps each supported resource class to a record type. Only Observation needs to inspect its data;
 * every other unlisted type throws UnsupportedResourceType with its FHIR type name.
 */
@Throws(ResourceException.UnsupportedResourceType::class)
fun BaseResource.inferRecordType() : FHIRRecordType {
    return when(this){
        is Patient -> FHIRRecordType.Patient
        is AllergyIntolerance -> FHIRRecordType.Allergies
        is Condition ->  FHIRRecordType.Conditions
        is DiagnosticReport ->  FHIRRecordType.DiagnosticReports
        is Immunization ->  FHIRRecordType.Immunizations
        is MedicationOrder ->  FHIRRecordType.MedicationOrders
        is Medication ->  FHIRRecordType.Medications
        is MedicationStatement ->  FHIRRecordType.MedicationStatements
        is Observation -> {

            // An Observation with no category cannot be classified, so InvalidCategory is thrown.
            if(!hasCategory()){
                throw ResourceException.InvalidCategory("Category missing")
            }

            val concept = category

            // Codes are lower-cased with Locale.US so that, for example, "Vital-Signs" matches.
            // Codings without a code, and unrecognised codes, are dropped. Codes ["exam",
            // "Vital-Signs", "laboratory"] give ClinicalVitals, because the first match wins.
            val recordTypes = concept.coding?.mapNotNull { it?.takeIf(Coding::hasCode)?.code?.lowercase(Locale.US)?.let{
                code ->
                when(code){
                    "laboratory" -> FHIRRecordType.LaboratoryResults
                    "vital-signs" -> FHIRRecordType.ClinicalVitals
                    else -> null
                }
            } }

            // No recognised code leaves an empty list, which throws InvalidCategory.
            return recordTypes?.firstOrNull() ?: throw ResourceException.InvalidCategory("Category code is missing or does not match `laboratory` or `vital-signs`")

        }
        is Procedure ->  FHIRRecordType.Procedures
        else -> throw ResourceException.UnsupportedResourceType(fhirType())
    }
}

/**
 * Compares each type's status field with its entered-in-error value; a null result falls to `else`
 * and gives false. Patient and Medication are always false, and other types throw with the Java
 * class name.
 */
@get:Throws(ResourceException.UnsupportedResourceType::class)
val BaseResource.isEnteredInError : Boolean get(){

    return when(this){
        is Patient -> false
        is AllergyIntolerance -> when(invokeSafely { status }){
            AllergyIntolerance.AllergyIntoleranceStatus.ENTEREDINERROR -> true
            else -> false
        }
        is Condition -> when(invokeSafely { verificationStatus }){
            Condition.ConditionVerificationStatus.ENTEREDINERROR -> true
            else -> false
        }
        is DiagnosticReport -> when(invokeSafely { status }){
            DiagnosticReport.DiagnosticReportStatus.ENTEREDINERROR -> true
            else -> false
        }
        is Observation -> when(invokeSafely { status }){
            Observation.ObservationStatus.ENTEREDINERROR -> true
            else -> false
        }
        is Immunization -> when(invokeSafely { status }){
            "entered-in-error" -> true
            else -> false
        }
        is Medication -> false
        is MedicationOrder -> when(invokeSafely { status }){
            MedicationOrder.MedicationOrderStatus.ENTEREDINERROR -> true
            else -> false
        }
        is MedicationStatement -> when(invokeSafely { status }){
            MedicationStatement.MedicationStatementStatus.ENTEREDINERROR -> true
            else -> false
        }
        is Procedure -> when(invokeSafely { status }){
            Procedure.ProcedureStatus.ENTEREDINERROR -> true
            else -> false
        }
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

}

/**
 * Value types are tested in a fixed order and the first one present decides the text. Sampled data
 * and attachments give fixed labels only, and a missing value gives null.
 */
private fun getObservationValueText(observation: Observation) : String?{

    return when {
        observation.hasValueQuantity() -> observation.valueQuantity.let(::formatQuantity)
        observation.hasValueCodeableConcept() -> observation.valueCodeableConcept.let(::getCodeableConceptText)
        observation.hasValueStringType() -> observation.valueStringType.valueNotNull
        observation.hasValueRange() -> observation.valueRange.let(::formatRange)
        observation.hasValueRatio() -> observation.valueRatio.let(::formatRatio)
        observation.hasValueSampledData() -> observation.valueSampledData.let(::describeSampledData)
        observation.hasValueAttachment() -> observation.valueAttachment.let(::describeAttachment)
        observation.hasValueTimeType() -> observation.valueTimeType.let(::formatTime)
        observation.hasValueDateTimeType() -> observation.valueDateTimeType.let(::formatDateTime)
        observation.hasValuePeriod() -> observation.valuePeriod.let(::formatPeriod)
        else -> null
    }

}

/**
 * A Patient without a birth date gives null. Any non-Patient throws a plain Exception rather than
 * a ResourceException.
 */
val BaseResource.patientDOB : LocalDate? get(){
    return if(this is Patient){
        // birth date taken as a local date in the system default zone
        this.let(Patient::getBirthDate)
            ?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it.time), ZoneId.systemDefault()).toLocalDate() }
    }
    else{
        throw Exception("Unsupported resource type")
    }
}

/**
 * Only the first name entry is used: the given names joined by spaces, then a space, then the
 * family parts. Given ["G1", "G2"] with family ["F"] gives "G1 G2 F". A Patient with no name gives
 * null, and a non-Patient throws.
 */
val BaseResource.patientName : String? get(){
    return if(this is Patient){
        val name = name.firstOrNull()

        name?.let {
            it.given.joinToString(" ")+ " "+ (it.family.joinToString(" "))
        }
    }
    else{
        throw java.lang.Exception("Unsupported resource type")
    }
}

/**
 * Formats with the shared dateFormat as "(start - end)", "Start: x" or "End: x", and gives null
 * when neither end of the period is set.
 */
private fun formatPeriod(period: Period) : String?{
    return when {
        period.hasStart() && period.hasEnd() -> {
            StringBuilder()
                .append('(')
                .append(dateFormat.format(period.start))
                .append(" - ")
                .append(dateFormat.format(period.end))
                .append(')')
        }
        period.hasStart() -> {
            StringBuilder("Start: ")
                .append(dateFormat.format(period.start))
        }
        period.hasEnd() -> {
            StringBuilder("End: ")
                .append(dateFormat.format(period.end))
        }
        else -> null
    }?.toString()
}

/**
 * A Medication always has a null date. Unlisted types throw UnsupportedResourceType with their
 * FHIR type name, and that failure reaches hasPrimaryDate and dateIsMissing.
 */
val BaseResource.primaryDate : Date? get(){
    return when(this){
        is Patient -> getPatientDate(this)
        is AllergyIntolerance -> getAllergyOnsetDate(this)
        is Condition ->  getConditionDate(this)
        is DiagnosticReport ->  getReportDate(this)
        is Immunization ->  getImmunizationDate(this)
        is Medication ->  null
        is MedicationOrder ->  getMedicationOrderDate(this)
        is MedicationStatement ->  getMedicationStatementDate(this)
        is Observation ->  getObservationDate(this)
        is Procedure ->  getProcedureDate(this)
        else -> throw ResourceException.UnsupportedResourceType(fhirType())
    }
}
