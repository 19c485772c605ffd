/*
 * Contract for turning raw JSON bytes into HAPI FHIR resources for one FHIR version.
 * supportsVersion lets a factory choose an implementation, inflate parses to a caller-named type,
 * and parseAnyResource lets the data name its own type.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator

import ca.uhn.fhir.context.FhirVersionEnum
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRResourceType

interface HAPIFHIRResourceInflator {
    fun inflate(data: ByteArray, resourceType: FHIRResourceType): IBaseResource
    fun supportsVersion(version: FhirVersionEnum): Boolean

    fun parseAnyResource(data: ByteArray): IBaseResource
}
