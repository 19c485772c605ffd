/*
 * Builds the single navigation request from the provider auth invitation screen into the provider
 * auth navigation. It carries the onboarding flag and a non-null invitation code. The static
 * method forwards to the shared Companion, which null-checks the code and wraps both values in a
 * private NavDirections class. That class supplies the fixed action id and copies both values into
 * a Bundle under the keys "isOnboarding" and "invitationCode".
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class ProviderAuthInvitationFragmentDirections {
  public static final Companion Companion = new Companion(null);

    public static NavDirections toProviderAuthNavigation(boolean isOnboarding,
        String invitationCode) {
        return Companion.toProviderAuthNavigation(isOnboarding, invitationCode);
    }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final NavDirections toProviderAuthNavigation(boolean isOnboarding,
        String invitationCode) {
      // A null invitation code fails here, so the action always holds a real string.
      Intrinsics.checkNotNullParameter(invitationCode, "invitationCode");
      return new ProviderAuthInvitationFragmentDirections.ActionProviderAuthInvitationDestToProviderAuthNavigation(isOnboarding, invitationCode);
    }
  }

  /**
   * An immutable pair of the flag and the code, with equality based on both values.
   */
  private static final class ActionProviderAuthInvitationDestToProviderAuthNavigation implements NavDirections {
    private final boolean isOnboarding;

    private final String invitationCode;

    public ActionProviderAuthInvitationDestToProviderAuthNavigation(boolean isOnboarding,
        String invitationCode) {
      Intrinsics.checkNotNullParameter(invitationCode, "invitationCode");
      this.isOnboarding = isOnboarding;
      this.invitationCode = invitationCode;
    }

    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof ProviderAuthInvitationFragmentDirections.ActionProviderAuthInvitationDestToProviderAuthNavigation) {
          ProviderAuthInvitationFragmentDirections.ActionProviderAuthInvitationDestToProviderAuthNavigation that = (ProviderAuthInvitationFragmentDirections.ActionProviderAuthInvitationDestToProviderAuthNavigation)other;
          // Two actions are equal only when both the flag and the code match.
          if (this.isOnboarding == that.isOnboarding && Intrinsics.areEqual(this.invitationCode, that.invitationCode)) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    public int getActionId() {
      return R.id.action_provider_auth_invitation_dest_to_provider_auth_navigation;
    }

    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("isOnboarding", this.isOnboarding);
      bundle.putString("invitationCode", this.invitationCode);
      return bundle;
    }

    /**
     * The hash is 31 * flag + hash(invitationCode). For onboarding true and code "x" (120): 1 * 31
     * + 120 = 151; with onboarding false it would be 120.
     */
    public int hashCode() {
      boolean onboarding = this.isOnboarding;
      byte flag = (byte)(onboarding ? 1 : 0);
      if (flag != 0) {
        flag = 1;
      }

      int hash = 0 + flag;
      String code = this.invitationCode;
      return hash * 31 + (code != null ? code.hashCode() : 0);
    }

    public String toString() {
      boolean onboarding = this.isOnboarding;
      String code = this.invitationCode;
      return "ActionProviderAuthInvitationDestToProviderAuthNavigation(isOnboarding=" + onboarding + ", invitationCode=" + code + ")";
    }
  }
}
