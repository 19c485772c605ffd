package org.bralaren.android.phr.util;

import java.util.Iterator;

public final class CharArraysKt {
    /**
     * Overwrites every element of the array with the null character.
     */
    public static final void clear(char[] clear) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clear, "$this$clear");
        // Writes into the caller's array in place, so no wiped copy is made; an empty array is
        // left unchanged.
        Iterator it = kotlin.ranges.RangesKt.until(0, clear.length).iterator();
        while (it.hasNext()) {
            clear[((kotlin.collections.IntIterator) it).nextInt()] = 0;
        }
    }
}
