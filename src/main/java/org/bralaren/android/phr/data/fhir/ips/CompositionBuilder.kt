/*
 * Holds the Composition of an IPS document being built and the terser that fills its elements
 * (the extension functions in CompositionBuilderExt reach both).
 */
package org.bralaren.android.phr.data.fhir.ips

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.util.FhirTerser
import org.hl7.fhir.instance.model.api.IBaseResource

class CompositionBuilder(fhirContext: FhirContext) {
    val terser: FhirTerser = fhirContext.newTerser()
    val composition: IBaseResource = fhirContext.getResourceDefinition("Composition").newInstance()
}
