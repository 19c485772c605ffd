package org.bralaren.android.phr.appauthorization;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses;

// Treats two log lists as equal when they have the same length and the same response count at each position.
final class DataQueryLogsComparator extends Lambda implements Function2 {
    /**
     * The class has no fields, so this one shared instance serves every caller.
     */
    public static final DataQueryLogsComparator instance;

    public final boolean areLogListsEqual(List<DataQueryRequestLogWithResponses> old,
                                          List<DataQueryRequestLogWithResponses> neww) {
        Intrinsics.checkNotNullParameter(old, "old");
        Intrinsics.checkNotNullParameter(neww, "new");
        boolean result;
        // Lists of different lengths return false before any per-log counts are built.
        if (old.size() != neww.size()) {
            result = false;
        } else {
            // Only the size of each log's responses list is compared, position by position. So [2,3]
            // against [3,2] is unequal, and logs whose other contents change still compare equal.
            List<Integer> first = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(old, 10));
            for (DataQueryRequestLogWithResponses log : old) {
                first.add(log.getResponses().size());
            }

            List<Integer> second = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(neww, 10));
            for (DataQueryRequestLogWithResponses log : neww) {
                second.add(log.getResponses().size());
            }

            result = Intrinsics.areEqual(first, second);
        }

        return result;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // Unchecked casts. A non-List argument fails here with ClassCastException.
        return Boolean.valueOf(this.areLogListsEqual((List) first, (List) second));
    }

    static {
        instance = new DataQueryLogsComparator();
    }

    DataQueryLogsComparator() {
        super(2);
    }
}
