package org.bralaren.android.phr.domain.resource

import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType

/**
 * Suspends until the referenced resource is resolved; null when it cannot be found.
 */
interface ReferenceResolver {
    suspend fun resolveReference(reference: IBaseReference, recordType: FHIRRecordType?): IBaseResource?
}
