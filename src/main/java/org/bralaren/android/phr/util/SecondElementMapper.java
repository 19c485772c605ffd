package org.bralaren.android.phr.util;

import java.util.List;

final class SecondElementMapper<T, R> implements p1.b.u.e<List<T>, T> {
    public static final SecondElementMapper INSTANCE = new SecondElementMapper();

    /**
     * Needs at least two items; in filterConsecutiveDuplicates it runs only after the size check.
     */
    public final T apply(List<T> it) {
        kotlin.a0.c.k.c(it, "it");
        return it.get(1);
    }
}
