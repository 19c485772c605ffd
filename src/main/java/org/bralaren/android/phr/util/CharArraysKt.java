package org.bralaren.android.phr.util;

import java.util.Iterator;

public final class CharArraysKt {
    /**
     * Overwrites every element of the array with the null character.
     */
    public static final void clear(char[] clear) {
        kotlin.a0.c.k.c(clear, "$this$clear");
        // Writes into the caller's array in place, so no wiped copy is made; an empty array is
        // left unchanged.
        Iterator it = kotlin.c0.e.g(0, clear.length).iterator();
        while (it.hasNext()) {
            clear[((kotlin.v.x) it).nextInt()] = 0;
        }
    }
}
