package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.domain.resource.ResourceSummary;

/**
 * EmptyState is one shared instance. LoadResourceSummaries compares by its list contents.
 */
public abstract class ResourceSummariesState {

    private ResourceSummariesState() {
    }

    /**
     * The marker argument is never read. Subclasses pass null.
     */
    public ResourceSummariesState(DefaultConstructorMarker marker) {
        this();
    }

    public static final class EmptyState extends ResourceSummariesState {
        public static final EmptyState instance;

        private EmptyState() {
            super(null);
        }

        static {
            instance = new EmptyState();
        }
    }

    public static final class LoadResourceSummaries extends ResourceSummariesState {

        public LoadResourceSummaries(List<? extends ResourceSummary> loadingResourceSummaries) {
            super(null);
            Intrinsics.checkNotNullParameter(loadingResourceSummaries, "loadingResourceSummaries");
            // An unchecked cast stores the caller's list reference. Later changes to that list
            // alter equals and hashCode.
            this.loadingResourceSummaries = (List<ResourceSummary>) loadingResourceSummaries;
        }

        public final List<ResourceSummary> getLoadingResourceSummaries() {
            return this.loadingResourceSummaries;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ResourceSummariesState.LoadResourceSummaries) {
                    ResourceSummariesState.LoadResourceSummaries that = (ResourceSummariesState.LoadResourceSummaries) other;
                    if (Intrinsics.areEqual(this.loadingResourceSummaries, that.loadingResourceSummaries)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Uses only the list hash, so an empty list gives 1.
         */
        @Override
        public int hashCode() {
            List<ResourceSummary> summariesValue = this.loadingResourceSummaries;
            return summariesValue != null ? summariesValue.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "LoadResourceSummaries(loadingResourceSummaries="
                    + this.loadingResourceSummaries
                    + ")";
        }

        private final List<ResourceSummary> loadingResourceSummaries;
    }
}
