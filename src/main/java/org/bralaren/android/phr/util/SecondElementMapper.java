/*
 * Maps a buffered list to its item at index 1; a list with fewer than two items throws.
 */
package org.bralaren.android.phr.util;

import java.util.List;

final class SecondElementMapper<T, R> implements io.reactivex.functions.Function<List<T>, T> {
    public static final SecondElementMapper INSTANCE = new SecondElementMapper();

    public final T apply(List<T> it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return it.get(1);
    }
}
