package org.bralaren.android.phr.browse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.ui.browse.DataTypeViewType;

/**
 * Equality needs both the summary type and the count, so the same type with a changed count is a
 * different value.
 */
public final class DataTypeSummary {

    public DataTypeSummary(SummaryType summaryType, int recordCount) {
        Intrinsics.checkNotNullParameter(summaryType, "summaryType");

        this.summaryType = summaryType;
        this.recordCount = recordCount;
    }

    public final int getRecordCount() {
        return this.recordCount;
    }

    public final SummaryType getSummaryType() {
        return this.summaryType;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DataTypeSummary) {
                DataTypeSummary that = (DataTypeSummary) other;
                if (Intrinsics.areEqual(this.summaryType, that.summaryType)
                        && this.recordCount == that.recordCount) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        SummaryType summaryTypeValue = this.summaryType;
        int result = summaryTypeValue != null ? summaryTypeValue.hashCode() : 0;
        return result * 31 + this.recordCount;
    }

    @Override
    public String toString() {
        return "DataTypeSummary(summaryType=" + this.summaryType + ", recordCount=" + this.recordCount + ")";
    }

    private final SummaryType summaryType;
    private final int recordCount;

    public abstract static class SummaryType {

        /**
         * A single shared instance. equals is not overridden, so comparison is by identity.
         */
        public static final class EmptyTypeSummary extends DataTypeSummary.SummaryType {
            public static final EmptyTypeSummary instance;

            private EmptyTypeSummary() {
                super(null);
            }

            static {
                instance = new DataTypeSummary.SummaryType.EmptyTypeSummary();
            }
        }

        /**
         * A single shared instance. equals is not overridden, so comparison is by identity.
         */
        public static final class ErrorTypeSummary extends DataTypeSummary.SummaryType {
            public static final ErrorTypeSummary instance;

            private ErrorTypeSummary() {
                super(null);
            }

            static {
                instance = new DataTypeSummary.SummaryType.ErrorTypeSummary();
            }
        }

        /**
         * equals is not overridden, so two wrappers of the same DataTypeViewType are unequal. That
         * makes the enclosing DataTypeSummary values unequal too.
         */
        public static final class ViewTypeSummary extends DataTypeSummary.SummaryType {

            public ViewTypeSummary(DataTypeViewType dataTypeViewType) {
                super(null);
                Intrinsics.checkNotNullParameter(dataTypeViewType, "dataTypeViewType");
                this.dataTypeViewType = dataTypeViewType;
            }

            public final DataTypeViewType getDataTypeViewType() {
                return this.dataTypeViewType;
            }

            private final DataTypeViewType dataTypeViewType;
        }

        private SummaryType() {
        }

        /**
         * The marker argument is never read. Every subclass passes null.
         */
        public SummaryType(DefaultConstructorMarker marker) {
            this();
        }
    }
}
