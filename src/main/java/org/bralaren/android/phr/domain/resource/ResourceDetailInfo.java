/*
 * Immutable pair of a title and an ordered list of ResourceDetailItem rows; both values are
 * compared, hashed and printed.
 */
package org.bralaren.android.phr.domain.resource;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceDetailInfo {
    private final List<ResourceDetailItem> items;
    private final String title;

    /**
     * Both arguments are passed to Intrinsics.checkNotNullParameter; the items list is stored as given, not copied.
     */
    public ResourceDetailInfo(String title, List<ResourceDetailItem> items) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(items, "items");
        this.title = title;
        this.items = items;
    }

    public final String getTitle() {
        return this.title;
    }

    public final List<ResourceDetailItem> getItems() {
        return this.items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ResourceDetailInfo) {
            ResourceDetailInfo other = (ResourceDetailInfo) o;
            // List equality checks elements in order, so the same items in another order make two
            // infos unequal.
            return Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.items, other.items);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Computed as title hash * 31 + items hash. A list's hash depends on element order, which
        // keeps it consistent with equals.
        int result = this.title != null ? this.title.hashCode() : 0;
        result = result * 31 + (this.items != null ? this.items.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResourceDetailInfo(title=" + this.title + ", items=" + this.items + ")";
    }
}
