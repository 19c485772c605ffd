/*
 * Holds a DSTU2 Observation decoded from JSON and derives the effective date and category code
 * declared by Resource.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class DSTU2Observation(
    val id: String? = null,
    val resourceType: String,
    val category: CodeableConcept? = null,
    override val code: CodeableConcept? = null,
    val effectiveDateTime: DateTime? = null,
    val effectivePeriod: Period? = null
): DSTU2Resource() {
    /**
     * A point time wins over the period's start.
     */
    override val effectiveDate: Date? get() = effectiveDateTime?.value ?: effectivePeriod?.start?.value

    /**
     * First code whose coding system matches; null when none does.
     */
    override val categoryCode: String? get() =
        category?.coding?.mapNotNull { coding ->
            coding.takeIf { it.system == "http://hl7.org/fhir/observation-category" }?.code
        }?.firstOrNull()
}
