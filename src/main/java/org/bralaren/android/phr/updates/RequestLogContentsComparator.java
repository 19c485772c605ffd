/*
 * Supplies a two-argument function that says whether two lists of request logs look unchanged. It
 * judges only by how many logs there are and by the total that responsesCount gives. Callers use
 * the shared INSTANCE; invoke casts away the wildcards and delegates to areSameContents.
 */
package org.bralaren.android.phr.updates;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponsesKt;

final class RequestLogContentsComparator extends Lambda<Boolean> implements Function2<List<? extends DataQueryRequestLogWithResponses>, List<? extends DataQueryRequestLogWithResponses>, Boolean> {
    public static final RequestLogContentsComparator INSTANCE = new RequestLogContentsComparator();

    RequestLogContentsComparator() {
        // Declares an arity of 2 to the function base class.
        super(2);
    }

    /**
     * Lists with the same size and the same response total count as the same even when their
     * entries differ. Size is compared first, so responsesCount runs only when the sizes match.
     */
    public final boolean areSameContents(@NotNull List<DataQueryRequestLogWithResponses> old,
                                         @NotNull List<DataQueryRequestLogWithResponses> nu) {
        Intrinsics.checkParameterIsNotNull(old, "old");
        Intrinsics.checkParameterIsNotNull(nu, "new");
        return old.size() == nu.size() &&
               DataQueryRequestLogWithResponsesKt.responsesCount(old) == DataQueryRequestLogWithResponsesKt.responsesCount(nu);
    }

    @Override
    public Boolean invoke(List<? extends DataQueryRequestLogWithResponses> old,
                          List<? extends DataQueryRequestLogWithResponses> nu) {
        return areSameContents((List<DataQueryRequestLogWithResponses>) old, (List<DataQueryRequestLogWithResponses>) nu);
    }
}
