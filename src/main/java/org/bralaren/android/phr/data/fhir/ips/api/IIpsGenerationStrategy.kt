/*
 * What an IPS generation follows: which record types are read, which records go into a section,
 * how section narratives are written, and how the finished bundle is rendered. Generation can be
 * stopped from another thread.
 */
package org.bralaren.android.phr.data.fhir.ips.api

import ca.uhn.fhir.narrative.INarrativeGenerator
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.scope.DataType

interface IIpsGenerationStrategy {
    val narrativeGenerator: INarrativeGenerator
    val isStopped: Boolean

    fun setResourceTypeFilter(resourceTypeFilter: List<DataType>)
    fun includesRecordType(recordType: FHIRRecordType): Boolean
    fun shouldInclude(section: IpsSectionEnum, resource: IBaseResource): Boolean
    fun stopGeneration()
    fun renderXml(ipsBundle: IBaseBundle): String
    fun renderJson(ipsBundle: IBaseBundle): String
}
