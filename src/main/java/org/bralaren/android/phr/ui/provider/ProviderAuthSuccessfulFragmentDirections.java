/*
 * Builds the one outgoing navigation request of the auth successful screen. It is a plain action
 * id with no arguments, reached through the static method and the shared Companion.
 */
package org.bralaren.android.phr.ui.provider;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.bralaren.android.phr.R;

public final class ProviderAuthSuccessfulFragmentDirections {
  public static final Companion Companion = new Companion(null);

    public static NavDirections toAuthSuccessNext() {
        return Companion.toAuthSuccessNext();
    }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final NavDirections toAuthSuccessNext() {
      // ActionOnlyNavDirections carries only the action id, so the next destination receives no
      // arguments from this request.
      return (NavDirections)(new ActionOnlyNavDirections(R.id.auth_success_next_action));
    }
  }
}
