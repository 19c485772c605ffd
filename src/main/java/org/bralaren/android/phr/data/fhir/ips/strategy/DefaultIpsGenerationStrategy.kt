/*
 * The default IPS generation: narratives from the Thymeleaf templates named in the properties file
 * at propertiesPath; record types limited to the chosen data types (all when none were chosen);
 * conditions split between the problem list (current) and the illness history (resolved, inactive
 * or in remission); observations split by category between results, vital signs and social history,
 * pregnancy by its LOINC codes.
 */
package org.bralaren.android.phr.data.fhir.ips.strategy

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.narrative.CustomThymeleafNarrativeGenerator
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Observation
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.data.fhir.ips.api.IIpsGenerationStrategy
import org.bralaren.android.phr.data.fhir.ips.api.IpsSectionEnum
import org.bralaren.android.phr.data.fhir.ips.generator.fromFhirRecordType

class DefaultIpsGenerationStrategy(propertiesPath: String) : IIpsGenerationStrategy {
    override val narrativeGenerator = CustomThymeleafNarrativeGenerator(propertiesPath)
    @Volatile override var isStopped = false
        private set
    private var resourceTypeFilter: List<DataType> = emptyList()
    private val fhirContext get() = FhirContext.forR4Cached()

    override fun setResourceTypeFilter(resourceTypeFilter: List<DataType>) {
        this.resourceTypeFilter = resourceTypeFilter
    }

    override fun includesRecordType(recordType: FHIRRecordType) =
        resourceTypeFilter.isEmpty() || resourceTypeFilter.any { it == DataType.ClinicalResource.fromFhirRecordType(recordType) }

    override fun shouldInclude(section: IpsSectionEnum, resource: IBaseResource): Boolean = when (section) {
        IpsSectionEnum.PROBLEM_LIST -> !(resource as Condition).isPast()
        IpsSectionEnum.ILLNESS_HISTORY -> (resource as Condition).isPast()
        IpsSectionEnum.DIAGNOSTIC_RESULTS -> resource !is Observation || resource.inCategory("laboratory")
        IpsSectionEnum.VITAL_SIGNS -> (resource as Observation).inCategory("vital-signs")
        IpsSectionEnum.SOCIAL_HISTORY -> (resource as Observation).inCategory("social-history")
        IpsSectionEnum.PREGNANCY -> (resource as Observation).code.coding.any { it.system == LOINC && it.code in PREGNANCY_CODES }
        else -> true
    }

    private fun Condition.isPast() = clinicalStatus.coding.any { it.code in PAST_STATUSES }

    private fun Observation.inCategory(code: String) = category.any { c -> c.coding.any { it.code == code } }

    override fun stopGeneration() {
        isStopped = true
    }

    override fun renderXml(ipsBundle: IBaseBundle): String = fhirContext.newXmlParser().encodeResourceToString(ipsBundle)

    override fun renderJson(ipsBundle: IBaseBundle): String = fhirContext.newJsonParser().encodeResourceToString(ipsBundle)

    companion object {
        private const val LOINC = "http://loinc.org"
        private val PAST_STATUSES = setOf("resolved", "inactive", "remission")
        /** Pregnancy status, and the expected delivery date. */
        private val PREGNANCY_CODES = setOf("82810-3", "11778-8")
    }
}
