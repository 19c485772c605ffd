package org.bralaren.android.phr.util;

public final class FlowableExtensionsKt {
    /**
     * Emits the first item, then only those items that differ from the item before them.
     */
    public static final <T> io.reactivex.Flowable<T> filterConsecutiveDuplicates(io.reactivex.Flowable<T> source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "$this$filterConsecutiveDuplicates");
        T initial = source.blockingFirst();
        // ConsecutiveDistinctPredicate keeps lists whose first two items differ, and
        // SecondElementMapper emits the second item of each; initial is placed in front of these.
        io.reactivex.Flowable subsequent = source.buffer(2, 1).filter(ConsecutiveDistinctPredicate.INSTANCE).map(SecondElementMapper.INSTANCE);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(subsequent, "this.buffer(2, 1)\n      …          it[1]\n        }");
        io.reactivex.Flowable result = io.reactivex.Flowable.concat(io.reactivex.Flowable.just(initial), subsequent);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "Flowable.concat(Flowable…ust(initial), subsequent)");
        return result;
    }
}
