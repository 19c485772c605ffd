/*
 * Groups resource summaries by record type under one date and one data provider. The constructor,
 * copy and copy$default all pass through the same non-null checks. copy$default fills in values
 * from the original before delegating to copy, which builds a fresh instance and leaves the
 * original unchanged. equals and hashCode use date, provider and list, in that order.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.threeten.bp.LocalDate;

public final class ResourceSummariesForDateAndProvider {

    public ResourceSummariesForDateAndProvider(LocalDate date,
                                               DataProvider dataProvider,
                                               List<ResourceSummariesForRecordType> resourceSummaries) {
        // The third check reports a null list under the label resourceSummariesForRecordType,
        // which toString also prints, not under the field name resourceSummaries.
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(dataProvider, "dataProvider");
        Intrinsics.checkNotNullParameter(resourceSummaries, "resourceSummariesForRecordType");

        this.date = date;
        this.dataProvider = dataProvider;
        this.resourceSummaries = resourceSummaries;
    }

    /**
     * Runs the same Intrinsics.checkNotNullParameter calls as the constructor before building the new value.
     */
    public final ResourceSummariesForDateAndProvider copy(LocalDate date,
                                                        DataProvider dataProvider,
                                                        List<ResourceSummariesForRecordType> resourceSummaries) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(dataProvider, "dataProvider");
        Intrinsics.checkNotNullParameter(resourceSummaries, "resourceSummariesForRecordType");
        // The new instance shares the list object passed in; nothing is copied element by element.
        return new ResourceSummariesForDateAndProvider(date, dataProvider, resourceSummaries);
    }

    // Each set bit of mask keeps the original's value for the matching argument.
    public static ResourceSummariesForDateAndProvider copy$default(ResourceSummariesForDateAndProvider original,
                                                                   LocalDate date,
                                                                   DataProvider dataProvider,
                                                                   List resourceSummaries,
                                                                   int mask,
                                                                   Object marker) {
        // For example, mask 5 sets bits 1 and 4, so the date and list come from the original while
        // dataProvider is the argument passed in. Mask 0 uses all three arguments, and marker is
        // never read.
        if ((mask & 1) != 0) {
            date = original.date;
        }

        if ((mask & 2) != 0) {
            dataProvider = original.dataProvider;
        }

        if ((mask & 4) != 0) {
            resourceSummaries = original.resourceSummaries;
        }

        // Delegating to copy means that a null argument whose mask bit is clear still fails the
        // non-null checks.
        return original.copy(date, dataProvider, resourceSummaries);
    }

    public final DataProvider getDataProvider() {
        return this.dataProvider;
    }

    public final LocalDate getDate() {
        return this.date;
    }

    public final List<ResourceSummariesForRecordType> getResourceSummaries() {
        return this.resourceSummaries;
    }

    @Override
    public String toString() {
        return "ResourceSummariesForDateAndProvider(date=" + this.date + ", dataProvider=" + this.dataProvider + ", resourceSummariesForRecordType=" + this.resourceSummaries + ")";
    }

    /**
     * Computes ((dateHash*31) + providerHash)*31 + listHash over the same fields equals compares,
     * so equal values hash alike.
     */
    @Override
    public int hashCode() {
        LocalDate dateValue = this.date;
        int result = dateValue != null ? dateValue.hashCode() : 0;
        result *= 31;
        DataProvider providerValue = this.dataProvider;
        result = (result + (providerValue != null ? providerValue.hashCode() : 0)) * 31;
        List<ResourceSummariesForRecordType> summariesValue = this.resourceSummaries;
        return result + (summariesValue != null ? summariesValue.hashCode() : 0);
    }

    /**
     * Checks identity first, then type, then each field through Intrinsics.areEqual; the lists
     * must match element by element, in order.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ResourceSummariesForDateAndProvider) {
                ResourceSummariesForDateAndProvider that = (ResourceSummariesForDateAndProvider) other;
                if (Intrinsics.areEqual(this.date, that.date) && Intrinsics.areEqual(this.dataProvider, that.dataProvider) && Intrinsics.areEqual(this.resourceSummaries, that.resourceSummaries)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Final fields, assigned only in the constructor.
     */
    private final LocalDate date;
    private final DataProvider dataProvider;
    private final List<ResourceSummariesForRecordType> resourceSummaries;
}
