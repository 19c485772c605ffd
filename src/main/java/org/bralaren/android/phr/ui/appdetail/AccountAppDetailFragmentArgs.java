/*
 * Carries the two navigation arguments, userId and appId, needed by the account app detail screen.
 * The static fromBundle forwards to the single Companion instance, which reads both strings from
 * the argument Bundle and throws IllegalArgumentException if either key is absent or holds null.
 * The constructor rejects null too, so a built instance always has both values. Equality and
 * hashing use the two strings, so args built from equal bundles compare equal.
 */
package org.bralaren.android.phr.ui.appdetail;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountAppDetailFragmentArgs implements NavArgs {
    private final String userId;
    private final String appId;
    /**
     * The one shared instance; the public marker constructor only delegates to the private one.
     */
    public static final AccountAppDetailFragmentArgs.Companion Companion = new AccountAppDetailFragmentArgs.Companion((DefaultConstructorMarker)null);

    public final String getUserId() {
        return this.userId;
    }

    public final String getAppId() {
        return this.appId;
    }

    public AccountAppDetailFragmentArgs(String userId, String appId) {
        super();
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.userId = userId;
        this.appId = appId;
    }

    public static final AccountAppDetailFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AccountAppDetailFragmentArgs) {
                AccountAppDetailFragmentArgs args = (AccountAppDetailFragmentArgs)other;
                if (Intrinsics.areEqual(this.userId, args.userId) && Intrinsics.areEqual(this.appId, args.appId)) {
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
        // For userId "a" (hash 97) and appId "b" (hash 98) this gives 97 * 31 + 98 = 3105.
        int result = (this.userId != null ? this.userId.hashCode() : 0) * 31;
        return result + (this.appId != null ? this.appId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AccountAppDetailFragmentArgs(userId=" + this.userId + ", appId=" + this.appId + ")";
    }

    public static final class Companion {
        public final AccountAppDetailFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Sets the class loader before any value is read, so unparcelling the bundle can
            // resolve this app's classes.
            bundle.setClassLoader(AccountAppDetailFragmentArgs.class.getClassLoader());
            // containsKey comes before getString because getString returns null both for a missing
            // key and for a stored null, and the two cases throw different messages. userId is
            // checked first, so a bundle lacking both keys reports userId.
            if (!bundle.containsKey("userId")) {
                throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
            } else {
                String userId = bundle.getString("userId");
                if (userId == null) {
                    throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
                } else if (!bundle.containsKey("appId")) {
                    throw new IllegalArgumentException("Required argument \"appId\" is missing and does not have an android:defaultValue");
                } else {
                    String appId = bundle.getString("appId");
                    if (appId == null) {
                        throw new IllegalArgumentException("Argument \"appId\" is marked as non-null but was passed a null value.");
                    } else {
                        return new AccountAppDetailFragmentArgs(userId, appId);
                    }
                }
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
