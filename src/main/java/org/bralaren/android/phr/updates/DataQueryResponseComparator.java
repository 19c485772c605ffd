/*
 * Shared through the singleton INSTANCE and usable wherever a Kotlin two-argument function is
 * expected, returning a Boolean for two lists of DataQueryRequestLogWithResponses.
 */
package org.bralaren.android.phr.updates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses;

// Compares two lists of request logs by their requests and the number of responses each has
final class DataQueryResponseComparator extends Lambda implements Function2 {
  public static final DataQueryResponseComparator INSTANCE = new DataQueryResponseComparator();

  DataQueryResponseComparator() {
    super(2);
  }

  public final boolean areResponseCountsEqual(List<DataQueryRequestLogWithResponses> old, List<DataQueryRequestLogWithResponses> newList) {
    Intrinsics.checkParameterIsNotNull(old, "old");
    Intrinsics.checkParameterIsNotNull(newList, "new");
    // Each list becomes ordered (request identifier, response count) pairs, so order matters:
    // [(a,2),(b,1)] against [(b,1),(a,2)] is false, while two empty lists compare equal.
    Collection oldCounts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(old, 10));

    for (DataQueryRequestLogWithResponses item : old) {
      oldCounts.add(new Pair<>(item.getRequest().getIdentifier(), item.getResponses().size()));
    }

    Collection newCounts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(newList, 10));

    for (DataQueryRequestLogWithResponses item : newList) {
      newCounts.add(new Pair<>(item.getRequest().getIdentifier(), item.getResponses().size()));
    }

    return Intrinsics.areEqual(oldCounts, newCounts);
  }

  @Override
  public Object invoke(Object old, Object newList) {
    // invoke casts both untyped arguments to List, so passing anything else throws
    // ClassCastException.
    return areResponseCountsEqual((List) old, (List) newList);
  }
}
