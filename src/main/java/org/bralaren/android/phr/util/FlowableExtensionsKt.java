package org.bralaren.android.phr.util;

public final class FlowableExtensionsKt {
    /**
     * Emits the first item, then only those items that differ from the item before them.
     */
    public static final <T> io.reactivex.Flowable<T> filterConsecutiveDuplicates(io.reactivex.Flowable<T> source) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "$this$filterConsecutiveDuplicates");
        // ConsecutiveDistinctPredicate keeps lists whose first two items differ, and
        // SecondElementMapper emits the second item of each; the first item is placed in front of these.
        io.reactivex.Flowable result = source.publish(shared -> {
            io.reactivex.Flowable subsequent = shared.buffer(2, 1).filter(ConsecutiveDistinctPredicate.INSTANCE).map(SecondElementMapper.INSTANCE);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(subsequent, "this.buffer(2, 1)\n      …          it[1]\n        }");
            return io.reactivex.Flowable.mergeArray(shared.take(1), subsequent);
        });
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "Flowable.concat(Flowable…ust(initial), subsequent)");
        return result;
    }
}
