/*
 * Holds a loading flag, an optional current user and a list of summary groups keyed by date and
 * provider. copy builds a fresh instance from the given values. copy$default takes each value from
 * either its arguments or the original, by mask bit, and then calls copy. equals and hashCode use
 * all three fields in declared order, so a copy with identical values equals the original.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.user.User;

public final class ResourceTypeBrowsingModel {

    public ResourceTypeBrowsingModel(boolean loading, User currentUser,
                                     List<ResourceSummariesForDateAndProvider> resourceSummaries) {
        // Only the list goes through Intrinsics.checkNotNullParameter, under the label resourceSummariesForDateAndProvider, so
        // currentUser may be null.
        Intrinsics.checkNotNullParameter(resourceSummaries, "resourceSummariesForDateAndProvider");

        this.loading = loading;
        this.currentUser = currentUser;
        this.resourceSummaries = resourceSummaries;
    }

    /**
     * Like the constructor, copy checks only the list, so a null user passes through.
     */
    public final ResourceTypeBrowsingModel copy(boolean loading, User currentUser,
                                                List<ResourceSummariesForDateAndProvider> resourceSummaries) {
        Intrinsics.checkNotNullParameter(resourceSummaries, "resourceSummariesForDateAndProvider");
        return new ResourceTypeBrowsingModel(loading, currentUser, resourceSummaries);
    }

    // Each set bit of mask keeps the original's value for the matching argument.
    public static ResourceTypeBrowsingModel copy$default(ResourceTypeBrowsingModel original,
                                                         boolean loading,
                                                         User currentUser,
                                                         List resourceSummaries,
                                                         int mask,
                                                         Object marker) {
        // For example, copy$default(model, false, user, list, 1, null) keeps model's loading value
        // and takes user and list from the arguments; mask 7 rebuilds a copy equal to model.
        if ((mask & 1) != 0) {
            loading = original.loading;
        }

        if ((mask & 2) != 0) {
            currentUser = original.currentUser;
        }

        if ((mask & 4) != 0) {
            resourceSummaries = original.resourceSummaries;
        }

        // Goes through copy, so the list reaches Intrinsics.checkNotNullParameter whether it was passed in or kept. marker is
        // never read.
        return original.copy(loading, currentUser, resourceSummaries);
    }

    public final List<ResourceSummariesForDateAndProvider> getResourceSummaries() {
        return this.resourceSummaries;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ResourceTypeBrowsingModel) {
                ResourceTypeBrowsingModel that = (ResourceTypeBrowsingModel) other;
                // The flag is compared with ==, and the user and list through Intrinsics.areEqual,
                // with the list compared in order.
                if (this.loading == that.loading
                        && Intrinsics.areEqual(this.currentUser, that.currentUser)
                        && Intrinsics.areEqual(this.resourceSummaries, that.resourceSummaries)) {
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
        // The flag counts as 1 or 0. For example, a model that is not loading, with a null user
        // and an empty list, hashes to (0*31 + 0)*31 + 1 = 1.
        int loadingHash = this.loading ? 1 : 0;
        int result = loadingHash * 31;
        User userValue = this.currentUser;
        result = (result + (userValue != null ? userValue.hashCode() : 0)) * 31;
        List<ResourceSummariesForDateAndProvider> summariesValue = this.resourceSummaries;
        return result + (summariesValue != null ? summariesValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The printed label is ResourceSummariesForBrowsingByResourceTypeModel rather than the
        // class name, so searches through output text must use that label. The fields print as
        // isLoading, currentUser and resourceSummariesForDateAndProvider.
        return "ResourceSummariesForBrowsingByResourceTypeModel(isLoading="
                + this.loading
                + ", currentUser="
                + this.currentUser
                + ", resourceSummariesForDateAndProvider="
                + this.resourceSummaries
                + ")";
    }

    /**
     * Final fields, assigned only in the constructor; copy and copy$default always build new
     * instances instead.
     */
    private final boolean loading;
    private final User currentUser;
    private final List<ResourceSummariesForDateAndProvider> resourceSummaries;
}
