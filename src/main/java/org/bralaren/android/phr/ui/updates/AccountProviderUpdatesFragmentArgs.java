/*
 * Holds one required navigation argument, a non-null provider id string, and rebuilds it from a
 * Bundle. fromBundle requires the key to be present and its value to be non-null, and throws
 * IllegalArgumentException otherwise. The constructor also rejects null, so a built instance
 * always has a provider id. Equality, hashing and the string form all depend on that single field,
 * which makes two instances with the same id interchangeable.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountProviderUpdatesFragmentArgs implements NavArgs {
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Never null: both the constructor and fromBundle reject null.
     */
    private final String providerId;

    @NotNull
    public final String getProviderId() {
        return this.providerId;
    }

    public AccountProviderUpdatesFragmentArgs(@NotNull String providerId) {
        super();
        Intrinsics.checkNotNullParameter(providerId, "providerId");
        this.providerId = providerId;
    }

    @NotNull
    public static final AccountProviderUpdatesFragmentArgs fromBundle(@NotNull Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AccountProviderUpdatesFragmentArgs) {
                AccountProviderUpdatesFragmentArgs args = (AccountProviderUpdatesFragmentArgs) other;
                if (Intrinsics.areEqual(this.providerId, args.providerId)) {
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
        // The hash is just the provider id's String hash; for example "ab" gives 97*31+98 = 3105,
        // the same as "ab".hashCode().
        String value = this.providerId;
        int hash;
        if (value != null) {
            hash = value.hashCode();
        } else {
            hash = 0;
        }

        return hash;
    }

    @Override
    @NotNull
    public String toString() {
        return "AccountProviderUpdatesFragmentArgs(providerId=" + this.providerId + ")";
    }

    public static final class Companion {
        @NotNull
        public final AccountProviderUpdatesFragmentArgs fromBundle(@NotNull Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Set before any value is read, so the bundle uses this class's loader when it
            // instantiates parcelled objects.
            bundle.setClassLoader(AccountProviderUpdatesFragmentArgs.class.getClassLoader());
            String providerId;
            if (bundle.containsKey("providerId")) {
                // getString also yields null when the key holds a value of another type, so that
                // case fails with the non-null message rather than the missing-argument one.
                providerId = bundle.getString("providerId");
                if (providerId == null) {
                    throw new IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue");
            }

            return new AccountProviderUpdatesFragmentArgs(providerId);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
