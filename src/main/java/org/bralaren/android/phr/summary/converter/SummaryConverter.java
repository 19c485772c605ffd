package org.bralaren.android.phr.summary.converter;

import android.content.Context;

import kotlin.coroutines.Continuation;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.domain.resource.ReferenceResolver;
import org.bralaren.android.phr.domain.resource.ResourceDetailInfo;
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo;

/**
 * A converter declares which resources it handles through isSupported. The build methods return
 * their result through Kotlin's continuation convention.
 */
public interface SummaryConverter {
    /**
     * AllergyIntoleranceConverter answers this with an instanceof check on the resource.
     */
    boolean isSupported(@NotNull IBaseResource resource);

    Object buildSummaryInfo(@NotNull Context context,
                            @NotNull IBaseResource resource,
                            @NotNull ReferenceResolver referenceResolver,
                            @NotNull Continuation<? super ResourceSummaryInfo> continuation);

    Object buildSummary(@NotNull Context context,
                        @NotNull IBaseResource resource,
                        @NotNull ReferenceResolver referenceResolver,
                        @NotNull Continuation<? super ResourceDetailInfo> continuation);
}
