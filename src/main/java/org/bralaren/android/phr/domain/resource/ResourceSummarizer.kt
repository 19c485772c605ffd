package org.bralaren.android.phr.domain.resource

import android.content.Context
import org.hl7.fhir.instance.model.api.IBaseResource

/**
 * Both methods suspend. buildSummaryInfo yields the short ResourceSummaryInfo, and buildSummary
 * yields the fuller ResourceDetailInfo.
 */
interface ResourceSummarizer {
    suspend fun buildSummaryInfo(
        context: Context,
        resource: IBaseResource,
        referenceResolver: ReferenceResolver
    ): ResourceSummaryInfo

    suspend fun buildSummary(
        context: Context,
        resource: IBaseResource,
        referenceResolver: ReferenceResolver
    ): ResourceDetailInfo
}
