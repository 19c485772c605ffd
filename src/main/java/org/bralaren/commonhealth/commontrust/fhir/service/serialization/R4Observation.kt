/*
 * A decoded R4 Observation that derives the shared Resource date and category code from its own
 * fields.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class R4Observation(
    val id: String? = null,
    val resourceType: String,
    val category: List<CodeableConcept>? = null,
    override val code: CodeableConcept? = null,
    @Serializable(with = DateTimeSerializer::class) val effectiveDateTime: DateTime? = null,
    val effectivePeriod: Period? = null
): R4Resource() {
    /**
     * An instant in effectiveDateTime wins; otherwise the period start is used, and the result is
     * null when neither is set.
     */
    override val effectiveDate: Date?
        get() { return effectiveDateTime?.value ?: effectivePeriod?.start?.value }

    override val categoryCode: String?
        get() { return this.category?.mapNotNull { it.coding }?.flatten()?.mapNotNull {
            // Codings from all categories are flattened in order, only those under the HL7
            // observation-category system keep their code, and the first one wins.
            when(it.system) {
                "http://terminology.hl7.org/CodeSystem/observation-category" -> it.code
                else -> null
            }
        }?.firstOrNull()

        }
}
