/*
 * Immutable pair of title and subtitle text with value equality; the constructor requires both
 * strings and rejects null for either.
 */
package org.bralaren.android.phr.domain.resource;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceDetailItem {
    private final String subtitleText;
    private final String titleText;

    public ResourceDetailItem(String titleText, String subtitleText) {
        Intrinsics.checkNotNullParameter(titleText, "titleText");
        Intrinsics.checkNotNullParameter(subtitleText, "subtitleText");
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public final String getTitleText() {
        return this.titleText;
    }

    public final String getSubtitleText() {
        return this.subtitleText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ResourceDetailItem) {
            ResourceDetailItem other = (ResourceDetailItem) o;
            // Both texts must match exactly, letter case included, for two items to be equal.
            return Intrinsics.areEqual(this.titleText, other.titleText) && Intrinsics.areEqual(this.subtitleText, other.subtitleText);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Computed as titleText.hashCode() * 31 + subtitleText.hashCode(). For example, title "a"
        // (97) and subtitle "b" (98) give 97 * 31 + 98 = 3105.
        int result = this.titleText != null ? this.titleText.hashCode() : 0;
        result = result * 31 + (this.subtitleText != null ? this.subtitleText.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResourceDetailItem(titleText=" + this.titleText + ", subtitleText=" + this.subtitleText + ")";
    }
}
