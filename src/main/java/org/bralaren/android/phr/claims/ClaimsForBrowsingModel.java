/*
 * Holds the state of a claims browsing screen: the user, whether loading is in progress, the claim
 * rows and the chosen sort order. It is an immutable value type, so a new model is needed for any
 * change, and equal states compare and hash alike.
 */
package org.bralaren.android.phr.claims;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.user.User;

/**
 * Compared by value across all four fields, including the whole claim list.
 */
public final class ClaimsForBrowsingModel {

    /**
     * user is the only reference argument not passed to Intrinsics.checkNotNullParameter, and equals and hashCode both allow it
     * to be null. claimsData is kept as given.
     */
    public ClaimsForBrowsingModel(User user,
            boolean isLoading,
            List<ClaimSummaryRowData> claimsData,
            SortingDirection sortingDirection) {
        Intrinsics.checkNotNullParameter(claimsData, "claimsData");
        Intrinsics.checkNotNullParameter(sortingDirection, "sortingDirection");
        this.user = user;
        this.isLoading = isLoading;
        this.claimsData = claimsData;
        this.sortingDirection = sortingDirection;
    }

    public final List<ClaimSummaryRowData> getClaimsData() {
        return claimsData;
    }

    public final SortingDirection getSortingDirection() {
        return sortingDirection;
    }

    public final User getUser() {
        return user;
    }

    public final boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ClaimsForBrowsingModel) {
                ClaimsForBrowsingModel claimsForBrowsingModel = (ClaimsForBrowsingModel) obj;
                if (Intrinsics.areEqual(user, claimsForBrowsingModel.user)) {
                    // The list comparison uses List.equals, so the same rows in a different order
                    // make two models unequal.
                    if ((isLoading == claimsForBrowsingModel.isLoading) && Intrinsics.areEqual(claimsData, claimsForBrowsingModel.claimsData) && Intrinsics.areEqual(sortingDirection, claimsForBrowsingModel.sortingDirection)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        User user = this.user;
        // z ends up equal to isLoading, so the flag contributes 1 when loading and 0 otherwise.
        boolean z = true;
        int i = 0;
        int hashCode = (user != null ? user.hashCode() : 0) * 31;
        boolean z2 = isLoading;
        if (!z2) {
            z = z2;
        }
        int i2 = (hashCode + (z ? 1 : 0)) * 31;
        List<ClaimSummaryRowData> list = this.claimsData;
        // List.hashCode depends on each row's hash in order. An empty list hashes to 1.
        int hashCode2 = (i2 + (list != null ? list.hashCode() : 0)) * 31;
        SortingDirection sortingDirection = this.sortingDirection;
        if (sortingDirection != null) {
            i = sortingDirection.hashCode();
        }
        // Example: null user, loading, empty list: ((0*31+1)*31+1)*31 = 992, plus the sort enum's
        // hash. Enum hashes are identity-based, so the total can differ between runs.
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "ClaimsForBrowsingModel(user=" + this.user + ", isLoading=" + this.isLoading + ", claimsData=" + this.claimsData + ", sortingDirection=" + this.sortingDirection + ")";
    }

    private final User user;
    private final boolean isLoading;
    private final List<ClaimSummaryRowData> claimsData;
    private final SortingDirection sortingDirection;
}
