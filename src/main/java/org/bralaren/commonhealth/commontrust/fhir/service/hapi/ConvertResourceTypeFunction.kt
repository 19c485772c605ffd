/*
 * Wraps a resource and a FhirContext in a no-argument function that returns the resource type
 * name, which the context works out from the resource.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import ca.uhn.fhir.context.FhirContext
import org.hl7.fhir.instance.model.api.IBaseResource

private class ConvertResourceTypeFunction(
    private val context: FhirContext,
    private val resource: IBaseResource
): () -> String {
    override fun invoke(): String {
        return context.getResourceType(resource)
    }
}
