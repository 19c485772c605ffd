/*
 * Creates the navigation action action_single_updates_batch together with its arguments: a user
 * id, a provider id and a fetch time. The static method and the Companion both check that the two
 * strings are non-null and return a private, immutable ActionSingleUpdatesBatch. That action packs
 * the three values into a Bundle when navigation asks for its arguments. Equality and hashing on
 * all three fields let two actions built from the same inputs compare equal.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.R;

public final class SingleUpdatesBatchDirections {
    @NotNull
    public static final Companion Companion = new Companion(null);

    public static NavDirections toSingleUpdatesBatch(@NotNull String userId, @NotNull String providerId, long fetchedTime) {
        return Companion.toSingleUpdatesBatch(userId, providerId, fetchedTime);
    }

    public static final class Companion {
        @NotNull
        public final NavDirections toSingleUpdatesBatch(@NotNull String userId, @NotNull String providerId, long fetchedTime) {
            // Null strings are rejected here, before the action is built; the action's own
            // constructor repeats the check.
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(providerId, "providerId");
            return new ActionSingleUpdatesBatch(userId, providerId, fetchedTime);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Fields are final and set once in the constructor, so each instance describes one fixed
     * navigation request.
     */
    private static final class ActionSingleUpdatesBatch implements NavDirections {
        private final String userId;
        private final String providerId;
        private final long fetchedTime;

        @Override
        @NotNull
        public Bundle getArguments() {
            // A new Bundle is built on each call, so changes a caller makes to one do not reach
            // later calls. These key strings are what the receiving side must look up.
            Bundle arguments = new Bundle();
            arguments.putString("userId", this.userId);
            arguments.putString("providerId", this.providerId);
            // Stored as a long, so it has to be read back with getLong.
            arguments.putLong("fetchedTime", this.fetchedTime);
            return arguments;
        }

        @Override
        public int getActionId() {
            return R.id.action_single_updates_batch;
        }

        public ActionSingleUpdatesBatch(@NotNull String userId, @NotNull String providerId, long fetchedTime) {
            super();
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(providerId, "providerId");
            this.userId = userId;
            this.providerId = providerId;
            this.fetchedTime = fetchedTime;
        }

        @Override
        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof  SingleUpdatesBatchDirections.ActionSingleUpdatesBatch) {
                    SingleUpdatesBatchDirections.ActionSingleUpdatesBatch action = (SingleUpdatesBatchDirections.ActionSingleUpdatesBatch)other;
                    if (Intrinsics.areEqual(this.userId, action.userId) && Intrinsics.areEqual(this.providerId, action.providerId) && this.fetchedTime == action.fetchedTime) {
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
            String value = this.userId;
            int hash;
            if (value != null) {
                hash = value.hashCode();
            } else {
                hash = 0;
            }

            // The hash is (userHash*31 + providerHash)*31 + Long.hashCode(fetchedTime); e.g. "a",
            // "b" and 0 give (3007+98)*31 = 96255.
            int result = hash * 31;
            value = this.providerId;
            if (value != null) {
                hash = value.hashCode();
            } else {
                hash = 0;
            }

            return (result + hash) * 31 + Long.hashCode(this.fetchedTime);
        }

        @Override
        @NotNull
        public String toString() {
            return "ActionSingleUpdatesBatch(userId=" + this.userId + ", providerId=" + this.providerId + ", fetchedTime=" + this.fetchedTime + ")";
        }
    }
}
