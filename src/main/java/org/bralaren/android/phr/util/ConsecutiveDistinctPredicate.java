/*
 * Keeps a buffered list only when it has at least two items and its first two items differ by
 * Kotlin equality, so [a, a] fails and [a, b] passes.
 */
package org.bralaren.android.phr.util;

import java.util.List;

final class ConsecutiveDistinctPredicate<T> implements io.reactivex.functions.Predicate<List<T>> {
    public static final ConsecutiveDistinctPredicate INSTANCE = new ConsecutiveDistinctPredicate();

    @Override
    public final boolean test(List<T> it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return it.size() >= 2 && !kotlin.jvm.internal.Intrinsics.areEqual(it.get(0), it.get(1));
    }
}
