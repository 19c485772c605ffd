/*
 * Turns one FHIR resource into either a ResourceSummaryInfo or a ResourceDetailInfo, using a
 * ReferenceResolver for the other resources it points to and a Context passed with each call.
 */
package org.bralaren.android.phr.summary.converter

import android.content.Context
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailInfo
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo

/**
 * A converter declares which resources it handles through isSupported. The build methods
 * suspend.
 */
interface SummaryConverter {
    fun isSupported(resource: IBaseResource): Boolean

    suspend fun buildSummaryInfo(
        context: Context,
        resource: IBaseResource,
        referenceResolver: ReferenceResolver
    ): ResourceSummaryInfo

    /**
     * Takes the same three inputs as buildSummaryInfo and differs from it only in the type it
     * returns.
     */
    suspend fun buildSummary(
        context: Context,
        resource: IBaseResource,
        referenceResolver: ReferenceResolver
    ): ResourceDetailInfo
}
