/*
 * Immutable value that pairs a RecordViewType with a record count; equality, hashing and the text
 * form all come from both fields.
 */
package org.bralaren.android.phr.updates;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordSyncSummary {
    private final RecordViewType recordViewType;
    private final int recordCount;

    /**
     * recordViewType must be non-null and is checked at once; recordCount is stored unchecked, so
     * zero or negative counts are accepted.
     */
    public RecordSyncSummary(@NotNull RecordViewType recordViewType, int recordCount) {
        Intrinsics.checkParameterIsNotNull(recordViewType, "recordViewType");
        this.recordViewType = recordViewType;
        this.recordCount = recordCount;
    }

    public final int getRecordCount() {
        return this.recordCount;
    }

    @NotNull
    public final RecordViewType getRecordViewType() {
        return this.recordViewType;
    }

    /**
     * Equal when it is the same instance, or another RecordSyncSummary with an equal view type and
     * the same count.
     */
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof RecordSyncSummary) {
                RecordSyncSummary that = (RecordSyncSummary)o;
                if (Intrinsics.areEqual(this.recordViewType, that.recordViewType) && this.recordCount == that.recordCount) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Multiplies the view type hash by 31 and adds the count; a type hashing to 7 with count 3
     * gives 7*31+3 = 220.
     */
    public int hashCode() {
        RecordViewType viewType = this.recordViewType;
        return (viewType != null ? viewType.hashCode() : 0) * 31 + this.recordCount;
    }

    @NotNull
    public String toString() {
        return "RecordSyncSummary(recordViewType=" + this.recordViewType + ", recordCount=" + this.recordCount + ")";
    }
}
