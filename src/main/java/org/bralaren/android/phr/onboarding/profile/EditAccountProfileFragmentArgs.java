/*
 * Carries the one required navigation argument, "mode", for the profile editing screen, and
 * rebuilds it from a Bundle. The static fromBundle forwards to the shared Companion's fromBundle2,
 * which reads the "mode" key and either returns a new instance or throws. It throws if the key is
 * absent or holds null. equals, hashCode and toString all work on that single mode value.
 */
package org.bralaren.android.phr.onboarding.profile;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

public final class EditAccountProfileFragmentArgs implements NavArgs {

    /**
     * Shared instance built through the marker constructor; every static helper here forwards to
     * it.
     */
    public static final Companion Companion = new Companion(null);

    private final EditAccountProfileMode mode;

    public EditAccountProfileFragmentArgs(EditAccountProfileMode mode) {
        // Throws if mode is null, so every instance holds a non-null mode.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mode, "mode");
        this.mode = mode;
    }

    public static final EditAccountProfileFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle2(bundle);
    }

    public final EditAccountProfileMode getMode() {
        return mode;
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof EditAccountProfileFragmentArgs) {
                EditAccountProfileFragmentArgs other = (EditAccountProfileFragmentArgs) o;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.mode, other.mode)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        EditAccountProfileMode modeValue = this.mode;
        // Since the constructor rejects null, this always yields mode's own hash code in practice.
        return modeValue != null ? modeValue.hashCode() : 0;
    }

    public String toString() {
        return "EditAccountProfileFragmentArgs(mode=" + this.mode + ")";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final EditAccountProfileFragmentArgs fromBundle2(Bundle bundle) {
            Object obj;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "bundle");
            // The stored mode is a Parcelable or Serializable object, so the Bundle needs this
            // class's loader to unmarshal it with the app's classes.
            bundle.setClassLoader(EditAccountProfileFragmentArgs.class.getClassLoader());
            if (bundle.containsKey("mode")) {
                // Only types a Bundle can hold are read back; for any other type every call fails
                // with UnsupportedOperationException.
                if (Parcelable.class.isAssignableFrom(EditAccountProfileMode.class) || Serializable.class.isAssignableFrom(EditAccountProfileMode.class)) {
                    obj = (EditAccountProfileMode) bundle.get("mode");
                } else {
                    throw new UnsupportedOperationException(EditAccountProfileMode.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
                // A key that is present but mapped to null is rejected just like a missing key,
                // because the constructor cannot accept null.
                if (obj != null) {
                    return new EditAccountProfileFragmentArgs((EditAccountProfileMode) obj);
                }
                throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
            }
            // Reached when the key is absent, since no default mode is defined.
            throw new IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue");
        }

    }

}
