/*
 * Holds the one required argument of the auth successful screen, an onboarding flag. The static
 * fromBundle and the Factory rebuild it from a navigation Bundle. The Factory fails when the
 * "isOnboarding" key is absent, because the flag has no default. Value-based equals and hashCode
 * make two instances with the same flag compare as equal.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProviderAuthSuccessfulFragmentArgs implements NavArgs {
  /**
   * The shared Factory; the null argument only selects its public marker constructor.
   */
  public static final Factory factory = new Factory(null);

  private final boolean isOnboarding;

  public ProviderAuthSuccessfulFragmentArgs(boolean isOnboarding) {
    this.isOnboarding = isOnboarding;
  }

  public final boolean getIsOnboarding() {
    return this.isOnboarding;
  }

  /**
   * Delegates to the Factory, so a missing key throws here as well.
   */
  public static final ProviderAuthSuccessfulFragmentArgs fromBundle(Bundle bundle) {
    return ProviderAuthSuccessfulFragmentArgs.factory.fromBundle(bundle);
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof ProviderAuthSuccessfulFragmentArgs) {
        ProviderAuthSuccessfulFragmentArgs that = (ProviderAuthSuccessfulFragmentArgs)other;
        if (this.isOnboarding == that.isOnboarding) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    boolean onboarding = this.isOnboarding;
    byte flag;
    if (onboarding) {
      flag = 1;
    } else {
      flag = 0;
    }

    // Gives 1 for true and 0 for false.
    return flag != 0 ? 1 : flag;
  }

  public String toString() {
    return "ProviderAuthSuccessfulFragmentArgs(isOnboarding=" + this.isOnboarding + ")";
  }

  public static final class Factory {
    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    public final ProviderAuthSuccessfulFragmentArgs fromBundle(Bundle bundle) {
      Intrinsics.checkNotNullParameter(bundle, "bundle");
      // Sets the class loader before the Bundle is read, so the values can be unparceled with this
      // app's classes.
      bundle.setClassLoader(ProviderAuthSuccessfulFragmentArgs.class.getClassLoader());
      ProviderAuthSuccessfulFragmentArgs args;
      // The key must be present; getBoolean alone would silently return false for an absent key
      // and hide the missing argument.
      if (bundle.containsKey("isOnboarding")) {
        boolean onboarding = bundle.getBoolean("isOnboarding");
        args = new ProviderAuthSuccessfulFragmentArgs(onboarding);
      } else {
        throw new IllegalArgumentException("Required argument \"isOnboarding\" is missing and does not have an android:defaultValue");
      }

      return args;
    }
  }
}
