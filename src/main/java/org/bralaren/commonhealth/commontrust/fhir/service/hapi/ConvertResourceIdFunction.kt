/*
 * Wraps a HAPI FHIR resource in a no-argument function that returns the id part of its id element.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import org.hl7.fhir.instance.model.api.IBaseResource

private class ConvertResourceIdFunction(
    private val resource: IBaseResource
): () -> String {
    override fun invoke(): String {
        return resource.idElement.idPart
    }
}
