/*
 * Builds the single navigation request from the provider state info screen to the account provider
 * detail. It carries a non-null provider id and a reauth-flow flag. The static method forwards to
 * the shared Companion, which null-checks the id and wraps both values in a private NavDirections
 * class. That class supplies the fixed action id and copies both values into a Bundle under
 * "providerId" and "isInReauthFlow".
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class ProviderStateInfoFragmentDirections {
  public static final Companion Companion = new Companion(null);

    public static NavDirections toAccountProviderDetail(String providerId,
        boolean isInReauthFlow) {
        return Companion.toAccountProviderDetail(providerId, isInReauthFlow);
    }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final NavDirections toAccountProviderDetail(String providerId,
        boolean isInReauthFlow) {
      // A null provider id fails here, before the directions object exists.
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      return new ProviderStateInfoFragmentDirections.ProviderStateInfoDestToAccountProviderDetail(providerId, isInReauthFlow);
    }
  }

  private static final class ProviderStateInfoDestToAccountProviderDetail implements NavDirections {
    private final String providerId;

    private final boolean isInReauthFlow;

    public ProviderStateInfoDestToAccountProviderDetail(String providerId,
        boolean isInReauthFlow) {
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      this.providerId = providerId;
      this.isInReauthFlow = isInReauthFlow;
    }

    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof ProviderStateInfoFragmentDirections.ProviderStateInfoDestToAccountProviderDetail) {
          ProviderStateInfoFragmentDirections.ProviderStateInfoDestToAccountProviderDetail that = (ProviderStateInfoFragmentDirections.ProviderStateInfoDestToAccountProviderDetail)other;
          // Equal only when both the provider id and the reauth flag match.
          if (Intrinsics.areEqual(this.providerId, that.providerId) && this.isInReauthFlow == that.isInReauthFlow) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    public int getActionId() {
      return R.id.provider_state_info_dest_to_account_provider_detail;
    }

    /**
     * A new Bundle is built on each call, using the keys that the destination has to read.
     */
    public Bundle getArguments() {
      Bundle bundle = new Bundle();
      bundle.putString("providerId", this.providerId);
      bundle.putBoolean("isInReauthFlow", this.isInReauthFlow);
      return bundle;
    }

    /**
     * The hash is 31 * hash(providerId) + flag. For "a" (97) in the reauth flow: 97 * 31 + 1 =
     * 3008.
     */
    public int hashCode() {
      String value = this.providerId;
      int hash = (value != null ? value.hashCode() : 0) * 31;
      boolean reauth = this.isInReauthFlow;
      byte flag = (byte)(reauth ? 1 : 0);
      if (flag != 0) {
        flag = 1;
      }

      return hash + flag;
    }

    public String toString() {
      String providerId = this.providerId;
      boolean reauth = this.isInReauthFlow;
      return "ProviderStateInfoDestToAccountProviderDetail(providerId=" + providerId + ", isInReauthFlow=" + reauth + ")";
    }
  }
}
