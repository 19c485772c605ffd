/*
 * Holds a loading flag, an optional current user and a list of data type summaries. equals,
 * hashCode and toString all use the three fields in that order. The list is kept as the same
 * object the caller passed, with no copy.
 */
package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.user.User;

public final class DataTypesModel {

    /**
     * Only dataTypeSummaries goes through Intrinsics.checkNotNullParameter, so currentUser may be null.
     */
    public DataTypesModel(boolean loading, User currentUser, List<DataTypeSummary> dataTypeSummaries) {
        Intrinsics.checkNotNullParameter(dataTypeSummaries, "dataTypeSummaries");

        this.loading = loading;
        this.currentUser = currentUser;
        this.dataTypeSummaries = dataTypeSummaries;
    }

    public final List<DataTypeSummary> getDataTypeSummaries() {
        return this.dataTypeSummaries;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    /**
     * The flag is compared with ==, the user and list through Intrinsics.areEqual; list equality
     * follows element order.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DataTypesModel) {
                DataTypesModel that = (DataTypesModel) other;
                if (this.loading == that.loading
                        && Intrinsics.areEqual(this.currentUser, that.currentUser)
                        && Intrinsics.areEqual(this.dataTypeSummaries, that.dataTypeSummaries)) {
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
        // The flag counts as 1 or 0, so the hash is (flag*31 + userHash)*31 + listHash. For
        // example, a loading model with a null user and an empty list gives (1*31 + 0)*31 + 1 =
        // 962.
        int loadingHash = this.loading ? 1 : 0;
        int result = loadingHash * 31;
        User userValue = this.currentUser;
        result = (result + (userValue != null ? userValue.hashCode() : 0)) * 31;
        List<DataTypeSummary> summariesValue = this.dataTypeSummaries;
        return result + (summariesValue != null ? summariesValue.hashCode() : 0);
    }

    /**
     * Labels the flag isLoading in the output, matching the getter name rather than the field
     * name.
     */
    @Override
    public String toString() {
        return "DataTypesModel(isLoading="
                + this.loading
                + ", currentUser="
                + this.currentUser
                + ", dataTypeSummaries="
                + this.dataTypeSummaries
                + ")";
    }

    private final boolean loading;
    private final User currentUser;
    private final List<DataTypeSummary> dataTypeSummaries;
}
