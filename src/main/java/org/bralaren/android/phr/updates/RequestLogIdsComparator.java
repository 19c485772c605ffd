/*
 * Supplies a two-argument function that says whether two lists of request logs refer to the same
 * set of request identifiers. It maps each log to getRequest().getIdentifier(), turns both results
 * into sets and compares the sets, so order and repeats are ignored. Callers use the shared
 * INSTANCE through invoke.
 */
package org.bralaren.android.phr.updates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses;

final class RequestLogIdsComparator extends Lambda<Boolean> implements Function2<List<? extends DataQueryRequestLogWithResponses>, List<? extends DataQueryRequestLogWithResponses>, Boolean> {

    public static final RequestLogIdsComparator INSTANCE = new RequestLogIdsComparator();

    RequestLogIdsComparator() {
        super(2);
    }

    public final boolean areSameRequestIds(@NotNull List<DataQueryRequestLogWithResponses> old,
                                           @NotNull List<DataQueryRequestLogWithResponses> nu) {
        Intrinsics.checkParameterIsNotNull(old, "old");
        Intrinsics.checkParameterIsNotNull(nu, "new");
        // For a List argument, collectionSizeOrDefault gives its size, so the buffer is presized
        // to hold every identifier.
        Collection<Object> oldIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(old, 10));
        Iterator<DataQueryRequestLogWithResponses> oldIterator = old.iterator();
        while (oldIterator.hasNext()) {
            oldIds.add(oldIterator.next().getRequest().getIdentifier());
        }
        Set<Object> oldIdSet = CollectionsKt.toSet(oldIds);
        Collection<Object> newIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nu, 10));
        Iterator<DataQueryRequestLogWithResponses> newIterator = nu.iterator();
        while (newIterator.hasNext()) {
            newIds.add(newIterator.next().getRequest().getIdentifier());
        }
        // Set comparison: ids [a, b, b] against [b, a] give {a, b} on both sides and return true;
        // adding c to either side returns false.
        return Intrinsics.areEqual(oldIdSet, CollectionsKt.toSet(newIds));
    }

    @Override
    public Boolean invoke(List<? extends DataQueryRequestLogWithResponses> old,
                          List<? extends DataQueryRequestLogWithResponses> nu) {
        return areSameRequestIds((List<DataQueryRequestLogWithResponses>) old, (List<DataQueryRequestLogWithResponses>) nu);
    }
}
