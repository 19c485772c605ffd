/*
 * Builds a predicate over FHIR resources from optional code, category and date-range parameters.
 * Each absent parameter becomes a filter that accepts everything. The public filter converts a
 * FHIRResource to a Resource and then applies all three filters, so a resource passes only when it
 * matches every parameter that was given.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.filter

import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException
import org.bralaren.commonhealth.commontrust.fhir.service.serialization.Resource
import org.bralaren.commonhealth.commontrust.models.FHIRResource
import org.bralaren.commonhealth.commontrust.models.FilterParameters

class FHIRResourceFilter(
    filterParameters: FilterParameters
) {
    private val codeFilter = filterParameters.codeParams?.let { codeParams ->
        fun (resource: Resource): Boolean {
            // A resource passes when any of its codings has the requested system and one of the
            // listed codes; a missing code or coding gives false.
            return resource.code?.coding?.any { coding ->
                coding.system == codeParams.system
                        && codeParams.codes.contains(coding.code)
            } ?: false
        }
    } ?: fun(_: Resource) = true

    private val categoryFilter = filterParameters.categoryParam?.let { categoryParam ->
        fun (resource: Resource): Boolean = resource.categoryCode == categoryParam.category
    } ?: fun(_: Resource) = true


    private val dateFilter = filterParameters.dateRangeParameters?.let { dateRangeParameters ->
        fun (resource: Resource): Boolean {
            // Once a date range is set, a resource without a date throws PrimaryDateMissing
            // instead of being excluded.
            val resourceDate = resource.effectiveDate ?: throw FHIRServiceException.PrimaryDateMissing()
            val start = dateRangeParameters.start
            val end = dateRangeParameters.end

            // Both bounds are inclusive and either may be null for an open end, so a date equal to
            // start or end still passes.
            if (
                (start != null && resourceDate < start)
                ||
                (end != null && end < resourceDate)
            ) return false

            return true
        }
    } ?: run {
        fun (_: Resource) = true
    }

    val filter = fun(fhirResource: FHIRResource): Boolean {
        val resource = Resource.parseResource(fhirResource)

        // Filters run in order and stop at the first that fails, so the date filter only runs when the others pass
        return codeFilter(resource) &&
                categoryFilter(resource) &&
                dateFilter(resource)
    }
}
