package org.bralaren.android.phr.domain.resource;

import android.content.Context;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.jetbrains.annotations.NotNull;

import kotlin.coroutines.Continuation;

/**
 * Both methods follow Kotlin's continuation convention. buildSummaryInfo yields the short
 * ResourceSummaryInfo, and buildSummary yields the fuller ResourceDetailInfo.
 */
public interface ResourceSummarizer {
    Object buildSummaryInfo(@NotNull Context context,
                            @NotNull IBaseResource resource,
                            @NotNull ReferenceResolver referenceResolver,
                            @NotNull Continuation<? super ResourceSummaryInfo> continuation);

    Object buildSummary(@NotNull Context context,
                        @NotNull IBaseResource resource,
                        @NotNull ReferenceResolver referenceResolver,
                        @NotNull Continuation<? super ResourceDetailInfo> continuation);
}
