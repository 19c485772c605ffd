/*
 * JSON text of an R4 resource, as IPSMessageUtil puts it into the IPS store request.
 */
package org.bralaren.android.phr.service.ips

import ca.uhn.fhir.context.FhirContext
import org.hl7.fhir.r4.model.Resource

fun Resource.toJsonString(): String? =
    FhirContext.forR4Cached().newJsonParser().encodeResourceToString(this)
