package org.bralaren.android.phr.util;

public final class FlowableExtensionsKt {
    /**
     * Emits the first item, then only those items that differ from the item before them.
     */
    public static final <T> p1.b.c<T> filterConsecutiveDuplicates(p1.b.c<T> source) {
        kotlin.a0.c.k.c(source, "$this$filterConsecutiveDuplicates");
        T initial = source.a();
        // ConsecutiveDistinctPredicate keeps lists whose first two items differ, and
        // SecondElementMapper emits the second item of each; initial is placed in front of these.
        p1.b.c subsequent = source.b(2, 1).i(ConsecutiveDistinctPredicate.INSTANCE).n(SecondElementMapper.INSTANCE);
        kotlin.a0.c.k.b(subsequent, "this.buffer(2, 1)\n      …          it[1]\n        }");
        p1.b.c result = p1.b.c.e(p1.b.c.m(initial), subsequent);
        kotlin.a0.c.k.b(result, "Flowable.concat(Flowable…ust(initial), subsequent)");
        return result;
    }
}
