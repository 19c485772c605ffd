/*
 * Holds the display texts of one summary: a title, a value, an optional unit and a status, each a
 * final string set once in the constructor. Value equality, hashing and toString cover all four.
 */
package org.bralaren.android.phr.domain.resource;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ResourceSummaryInfo {
    @NotNull private final String titleText;
    @NotNull private final String valueText;
    @NotNull private final String statusText;
    private final String unitText;

    /**
     * Parameters come in the order title, value, unit, status, which differs from the field order,
     * so positional strings must put the unit third.
     */
    public ResourceSummaryInfo(@NotNull String titleText, @NotNull String valueText, String unitText,
                               @NotNull String statusText) {
        this.titleText = titleText;
        this.valueText = valueText;
        this.unitText = unitText;
        this.statusText = statusText;
    }

    @NotNull
    public final String getStatusText() {
        return this.statusText;
    }

    @NotNull
    public final String getTitleText() {
        return this.titleText;
    }

    public final String getUnitText() {
        return this.unitText;
    }

    @NotNull
    public final String getValueText() {
        return this.valueText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ResourceSummaryInfo) {
            ResourceSummaryInfo other = (ResourceSummaryInfo) o;
            return Objects.equals(this.titleText, other.titleText)
                    && Objects.equals(this.valueText, other.valueText)
                    && Objects.equals(this.unitText, other.unitText)
                    && Objects.equals(this.statusText, other.statusText);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds title, value, unit and status with multiplier 31, the same fields equals compares.
        int result = Objects.hashCode(this.titleText);
        result = result * 31 + Objects.hashCode(this.valueText);
        result = result * 31 + Objects.hashCode(this.unitText);
        result = result * 31 + Objects.hashCode(this.statusText);
        return result;
    }

    @Override
    public String toString() {
        return "ResourceSummaryInfo(titleText=" + this.titleText + ", valueText=" + this.valueText + ", unitText="
                + this.unitText + ", statusText=" + this.statusText + ")";
    }
}
