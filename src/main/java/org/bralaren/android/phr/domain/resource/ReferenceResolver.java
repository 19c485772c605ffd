package org.bralaren.android.phr.domain.resource;

import org.hl7.fhir.instance.model.api.IBaseReference;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.bralaren.android.common.interapp.FHIRRecordType;

import kotlin.coroutines.Continuation;

/**
 * The Object return follows Kotlin's continuation convention. It holds either the resolved
 * resource or the suspension marker.
 */
public interface ReferenceResolver {
    Object resolveReference(IBaseReference reference, FHIRRecordType recordType, Continuation<? super IBaseResource> continuation);
}
