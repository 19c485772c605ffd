/*
 * Builds the navigation requests that leave the initial confirmation screen. One request goes to
 * the provider auth disclaimer and carries a provider id, a user id and an onboarding flag. The
 * other goes to the auth successful destination and carries only the onboarding flag. The outer
 * static methods forward to one shared Companion, which checks the string arguments for null and
 * wraps them in one of two private NavDirections classes. Each class reports a fixed R.id action
 * and copies its fields into a new Bundle under fixed keys. The destination can read the values
 * back only under those same names.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class InitialConfirmationFragmentDirections {
  /**
   * The null argument is only the DefaultConstructorMarker that selects the public constructor;
   * every static call below goes through this one instance.
   */
  public static final Companion Companion = new Companion(null);

    /**
     * A null providerId or userId fails in the Companion's null check, before any directions
     * object is created.
     */
    public static NavDirections toProviderAuthDisclaimer(String providerId,
        String userId, boolean isOnboarding) {
        return Companion.toProviderAuthDisclaimer(providerId, userId, isOnboarding);
    }
    public static NavDirections toAuthSuccessful(boolean isOnboarding) {
        return Companion.toAuthSuccessful(isOnboarding);
    }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final NavDirections toProviderAuthDisclaimer(String providerId,
        String userId, boolean isOnboarding) {
      // Both ids are rejected when null here, and again in the action's constructor, so
      // getArguments never writes a null string into the Bundle.
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      Intrinsics.checkNotNullParameter(userId, "userId");
      return new InitialConfirmationFragmentDirections.InitialConfirmationToProviderAuthDisclaimerAction(providerId, userId, isOnboarding);
    }

    public final NavDirections toAuthSuccessful(boolean isOnboarding) {
      return new InitialConfirmationFragmentDirections.InitialConfirmationToAuthSuccessfulDest(isOnboarding);
    }
  }

  /**
   * An immutable value object for the disclaimer route; its three fields feed equals, hashCode,
   * toString and the Bundle.
   */
  private static final class InitialConfirmationToProviderAuthDisclaimerAction implements NavDirections {
    private final String providerId;

    private final String userId;

    private final boolean isOnboarding;

    public InitialConfirmationToProviderAuthDisclaimerAction(String providerId,
        String userId, boolean isOnboarding) {
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      Intrinsics.checkNotNullParameter(userId, "userId");
      this.providerId = providerId;
      this.userId = userId;
      this.isOnboarding = isOnboarding;
    }

    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof InitialConfirmationFragmentDirections.InitialConfirmationToProviderAuthDisclaimerAction) {
          InitialConfirmationFragmentDirections.InitialConfirmationToProviderAuthDisclaimerAction that = (InitialConfirmationFragmentDirections.InitialConfirmationToProviderAuthDisclaimerAction)other;
          // All three fields must match; Intrinsics.areEqual also treats two nulls as equal.
          if (Intrinsics.areEqual(this.providerId, that.providerId) && Intrinsics.areEqual(this.userId, that.userId) && this.isOnboarding == that.isOnboarding) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    public int getActionId() {
      return R.id.action_provider_auth_initial_confirmation_dest_to_provider_auth_disclaimer_dest;
    }

    /**
     * A new Bundle is built on every call, so changing the returned Bundle never changes this
     * object.
     */
    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      bundle.putString("providerId", this.providerId);
      bundle.putString("userId", this.userId);
      bundle.putBoolean("isOnboarding", this.isOnboarding);
      return bundle;
    }

    /**
     * The hash is 31 * (31 * hash(providerId) + hash(userId)) + flag. For providerId "a" (97),
     * userId "b" (98) and onboarding true: 97 * 31 = 3007; (98 + 3007) * 31 = 96255; plus 1 gives
     * 96256.
     */
    public int hashCode() {
      String value = this.providerId;
      int hash = (value != null ? value.hashCode() : 0) * 31;
      value = this.userId;
      hash = ((value != null ? value.hashCode() : 0) + hash) * 31;
      boolean onboarding = this.isOnboarding;
      // The flag is 1 for true and 0 for false, so after this branch it is still 0 or 1.
      byte flag = (byte)(onboarding ? 1 : 0);
      if (flag != 0) {
        flag = 1;
      }

      return hash + flag;
    }

    public String toString() {
      String providerId = this.providerId;
      String userId = this.userId;
      return "ActionProviderAuthInitialConfirmationDestToProviderAuthDisclaimerDest(providerId=" + providerId + ", userId=" + userId + ", isOnboarding=" + this.isOnboarding + ")";
    }
  }

  /**
   * Only the onboarding flag separates one instance of this value object from another.
   */
  private static final class InitialConfirmationToAuthSuccessfulDest implements NavDirections {
    private final boolean isOnboarding;

    public InitialConfirmationToAuthSuccessfulDest(boolean isOnboarding) {
      this.isOnboarding = isOnboarding;
    }

    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof InitialConfirmationFragmentDirections.InitialConfirmationToAuthSuccessfulDest) {
          InitialConfirmationFragmentDirections.InitialConfirmationToAuthSuccessfulDest that = (InitialConfirmationFragmentDirections.InitialConfirmationToAuthSuccessfulDest)other;
          if (this.isOnboarding == that.isOnboarding) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    public int getActionId() {
      return R.id.initial_confirmation_to_auth_successful_dest;
    }

    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("isOnboarding", this.isOnboarding);
      return bundle;
    }

    public int hashCode() {
      boolean onboarding = this.isOnboarding;
      byte flag = (byte)(onboarding ? 1 : 0);
      // Gives 1 when onboarding and 0 otherwise, so only two hash values are possible.
      return flag != 0 ? 1 : flag;
    }

    public String toString() {
      return "InitialConfirmationToAuthSuccessfulDest(isOnboarding=" + this.isOnboarding + ")";
    }
  }
}
