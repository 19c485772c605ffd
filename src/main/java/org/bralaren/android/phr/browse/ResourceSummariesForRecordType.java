/*
 * Pairs one record type with its list of resource summaries. Construction, copy and copy$default
 * all require both values to be non-null. copy$default fills in any masked values from the
 * original before calling copy. Equality and hashing use the type and the list, with the list
 * compared in order.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.domain.resource.ResourceSummary;

public final class ResourceSummariesForRecordType {

    public ResourceSummariesForRecordType(FHIRRecordType recordType, List<? extends ResourceSummary> resourceSummaries) {
        Intrinsics.checkNotNullParameter(recordType, "recordType");
        Intrinsics.checkNotNullParameter(resourceSummaries, "resourceSummaries");

        this.recordType = recordType;
        // An unchecked cast from the wildcard list type: the same list object is kept, and no
        // elements are copied or checked.
        this.resourceSummaries = (List<ResourceSummary>) resourceSummaries;
    }

    public final ResourceSummariesForRecordType copy(FHIRRecordType recordType, List<? extends ResourceSummary> resourceSummaries) {
        Intrinsics.checkNotNullParameter(recordType, "recordType");
        Intrinsics.checkNotNullParameter(resourceSummaries, "resourceSummaries");
        return new ResourceSummariesForRecordType(recordType, resourceSummaries);
    }

    // Each set bit of mask keeps the original's value for the matching argument.
    public static ResourceSummariesForRecordType copy$default(ResourceSummariesForRecordType original, FHIRRecordType recordType, List resourceSummaries, int mask, Object marker) {
        // For example, mask 1 keeps the original recordType and uses the passed list, while mask 3
        // keeps both and gives an equal copy; marker is never read.
        if ((mask & 1) != 0) {
            recordType = original.recordType;
        }

        if ((mask & 2) != 0) {
            resourceSummaries = original.resourceSummaries;
        }

        return original.copy(recordType, resourceSummaries);
    }

    public final List<ResourceSummary> getResourceSummaries() {
        return this.resourceSummaries;
    }

    @Override
    public String toString() {
        return "ResourceSummariesForRecordType(recordType=" + this.recordType + ", resourceSummaries=" + this.resourceSummaries + ")";
    }

    @Override
    public int hashCode() {
        FHIRRecordType recordTypeValue = this.recordType;
        int result = recordTypeValue != null ? recordTypeValue.hashCode() : 0;
        result *= 31;
        List<ResourceSummary> summariesValue = this.resourceSummaries;
        // Computes recordTypeHash*31 + listHash, so an empty list adds 1.
        return result + (summariesValue != null ? summariesValue.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ResourceSummariesForRecordType) {
                ResourceSummariesForRecordType that = (ResourceSummariesForRecordType) other;
                // Both the record type and the list go through Intrinsics.areEqual, and list
                // equality depends on element order.
                if (Intrinsics.areEqual(this.recordType, that.recordType) && Intrinsics.areEqual(this.resourceSummaries, that.resourceSummaries)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    private final FHIRRecordType recordType;
    private final List<ResourceSummary> resourceSummaries;
}
