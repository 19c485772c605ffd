/*
 * Parses and carries three required navigation arguments: a user id string, an epoch-day number
 * and an app id string. fromBundle reads them in that order and throws IllegalArgumentException at
 * the first one that is missing, or, for the two strings, null. The epoch day has no null check
 * because it is read as a primitive long. equals and hashCode combine all three fields, so
 * instances compare by value.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountSingleDayDataQueryUpdatesBatchFragmentArgs implements NavArgs {
    @NotNull
    public static final Companion Companion = new Companion(null);
    private final String userId;
    /**
     * This is the only primitive field, so it has no null rule; any long is accepted, including a
     * negative one.
     */
    private final long epochDay;
    private final String appId;

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public AccountSingleDayDataQueryUpdatesBatchFragmentArgs(@NotNull String userId, long epochDay, @NotNull String appId) {
        super();
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.userId = userId;
        this.epochDay = epochDay;
        this.appId = appId;
    }

    @NotNull
    public static final AccountSingleDayDataQueryUpdatesBatchFragmentArgs fromBundle(@NotNull Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AccountSingleDayDataQueryUpdatesBatchFragmentArgs) {
                AccountSingleDayDataQueryUpdatesBatchFragmentArgs args = (AccountSingleDayDataQueryUpdatesBatchFragmentArgs) other;
                // The strings compare by content through Intrinsics.areEqual and the day compares
                // by value; a difference in any one field makes the instances unequal.
                if (Intrinsics.areEqual(this.userId, args.userId) && this.epochDay == args.epochDay && Intrinsics.areEqual(this.appId, args.appId)) {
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
        int appIdHash = 0;
        int hash;
        if (value != null) {
            hash = value.hashCode();
        } else {
            hash = 0;
        }

        // Combines the fields as (userHash*31 + dayHash)*31 + appHash, with int overflow wrapping;
        // e.g. userId "a" (97), epochDay 1 and appId "b" (98) give (3007+1)*31+98 = 93346.
        int result = hash * 31;
        // Long.hashCode XORs the high 32 bits into the low ones, so epochDay -1 hashes to 0 and
        // 4294967296 hashes to 1.
        hash = Long.hashCode(this.epochDay);
        value = this.appId;
        if (value != null) {
            appIdHash = value.hashCode();
        }

        return (result + hash) * 31 + appIdHash;
    }

    @Override
    @NotNull
    public String toString() {
        return "AccountSingleDayDataQueryUpdatesBatchFragmentArgs(userId=" + this.userId + ", epochDay=" + this.epochDay + ", appId=" + this.appId + ")";
    }

    public static final class Companion {
        @NotNull
        public final AccountSingleDayDataQueryUpdatesBatchFragmentArgs fromBundle(@NotNull Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Set before any value is read, so the bundle resolves classes with this class's
            // loader.
            bundle.setClassLoader(AccountSingleDayDataQueryUpdatesBatchFragmentArgs.class.getClassLoader());
            String userId;
            if (bundle.containsKey("userId")) {
                userId = bundle.getString("userId");
                if (userId == null) {
                    throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
            }

            long epochDay;
            // Only presence is checked; Bundle.getLong returns 0 when the key holds a non-long
            // value, so such input becomes epoch day 0 instead of an error.
            if (bundle.containsKey("epochDay")) {
                epochDay = bundle.getLong("epochDay");
            } else {
                throw new IllegalArgumentException("Required argument \"epochDay\" is missing and does not have an android:defaultValue");
            }

            String appId;
            if (bundle.containsKey("appId")) {
                appId = bundle.getString("appId");
                if (appId == null) {
                    throw new IllegalArgumentException("Argument \"appId\" is marked as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"appId\" is missing and does not have an android:defaultValue");
            }

            return new AccountSingleDayDataQueryUpdatesBatchFragmentArgs(userId, epochDay, appId);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
