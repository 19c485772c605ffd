/*
 * Holds the select provider screen's arguments: a required onboarding flag and an optional
 * invitation code. The Factory rebuilds an instance from a navigation Bundle. It fails only when
 * "isOnboarding" is absent, and it sets the code to null when "invitationCode" is absent. Equality
 * and hashing cover both values.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SelectProviderFragmentArgs implements NavArgs {
  public static final Factory factory = new Factory(null);

  private final boolean isOnboarding;

  private final String invitationCode;

  /**
   * The invitation code is not null-checked, so getInvitationCode can return null.
   */
  public SelectProviderFragmentArgs(boolean isOnboarding, String invitationCode) {
    this.isOnboarding = isOnboarding;
    this.invitationCode = invitationCode;
  }

  public final boolean getIsOnboarding() {
    return this.isOnboarding;
  }

  public final String getInvitationCode() {
    return this.invitationCode;
  }

  public static final SelectProviderFragmentArgs fromBundle(Bundle bundle) {
    return SelectProviderFragmentArgs.factory.fromBundle(bundle);
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof SelectProviderFragmentArgs) {
        SelectProviderFragmentArgs that = (SelectProviderFragmentArgs)other;
        if (this.isOnboarding == that.isOnboarding && Intrinsics.areEqual(this.invitationCode, that.invitationCode)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * The hash is 31 * flag + hash(invitationCode), with 0 used for a null code. For false and null
   * the hash is 0; for true and null it is 31.
   */
  public int hashCode() {
    boolean onboarding = this.isOnboarding;
    byte raw = (byte)(onboarding ? 1 : 0);
    byte flag = raw;
    if (raw != 0) {
      flag = 1;
    }

    int hash = 0 + flag;
    String code = this.invitationCode;
    return hash * 31 + (code != null ? code.hashCode() : 0);
  }

  public String toString() {
    boolean onboarding = this.isOnboarding;
    String code = this.invitationCode;
    return "SelectProviderFragmentArgs(isOnboarding=" + onboarding + ", invitationCode=" + code + ")";
  }

  public static final class Factory {
    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    public final SelectProviderFragmentArgs fromBundle(Bundle bundle) {
      Intrinsics.checkNotNullParameter(bundle, "bundle");
      bundle.setClassLoader(SelectProviderFragmentArgs.class.getClassLoader());
      // The onboarding flag has no default, so its absence is an error.
      if (!bundle.containsKey("isOnboarding")) {
        throw new IllegalArgumentException("Required argument \"isOnboarding\" is missing and does not have an android:defaultValue");
      } else {
        boolean onboarding = bundle.getBoolean("isOnboarding");
        String code;
        // An absent code becomes null; a code key that is present but mapped to null also gives
        // null, without any error.
        if (bundle.containsKey("invitationCode")) {
          code = bundle.getString("invitationCode");
        } else {
          code = null;
        }

        return new SelectProviderFragmentArgs(onboarding, code);
      }
    }
  }
}
