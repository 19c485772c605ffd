/*
 * Immutable state snapshot with four parts: a loading flag, a nullable Boolean saying whether the
 * detail's user matches the current user, the loaded ResourceDetail if any, and a Throwable if
 * rendering failed. The constructor checks none of its arguments for null, so no combination of
 * values is ruled out here. All four fields take part in equals, hashCode and toString.
 */
package org.bralaren.android.phr.domain.resource;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceDetailModel {
    private final boolean loading;
    private final Throwable renderingException;
    private final ResourceDetail resourceDetail;
    /**
     * Has three states, true, false or null, and equals treats each of them as distinct.
     */
    private final Boolean userIdMatchesCurrentUser;

    public ResourceDetailModel(boolean loading, Boolean userIdMatchesCurrentUser, ResourceDetail resourceDetail, Throwable renderingException) {
        this.loading = loading;
        this.userIdMatchesCurrentUser = userIdMatchesCurrentUser;
        this.resourceDetail = resourceDetail;
        this.renderingException = renderingException;
    }

    public final boolean getLoading() {
        return this.loading;
    }

    public final ResourceDetail getResourceDetail() {
        return this.resourceDetail;
    }

    public final Throwable getRenderingException() {
        return this.renderingException;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ResourceDetailModel) {
            ResourceDetailModel other = (ResourceDetailModel) o;
            // The Throwable goes through Intrinsics.areEqual, but Throwable does not override
            // equals. Two models therefore match only if they hold the same exception instance or
            // both hold null.
            return this.loading == other.loading && Intrinsics.areEqual(this.userIdMatchesCurrentUser, other.userIdMatchesCurrentUser)
                    && Intrinsics.areEqual(this.resourceDetail, other.resourceDetail)
                    && Intrinsics.areEqual(this.renderingException, other.renderingException);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from 1 or 0 for the loading flag. For example, a loading model with every other
        // field null hashes to 1 * 31 * 31 * 31 = 29791.
        int result = this.loading ? 1 : 0;
        result = result * 31 + (this.userIdMatchesCurrentUser != null ? this.userIdMatchesCurrentUser.hashCode() : 0);
        result = result * 31 + (this.resourceDetail != null ? this.resourceDetail.hashCode() : 0);
        result = result * 31 + (this.renderingException != null ? this.renderingException.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels the loading flag as isLoading, although the field is named loading.
        return "ResourceDetailModel(isLoading=" + this.loading + ", userIdMatchesCurrentUser=" + this.userIdMatchesCurrentUser
                + ", resourceDetail=" + this.resourceDetail + ", renderingException=" + this.renderingException + ")";
    }
}
