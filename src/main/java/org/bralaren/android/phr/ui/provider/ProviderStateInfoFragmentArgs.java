/*
 * Holds the provider id and user id that the provider state info screen needs, both of them
 * required and non-null. The constructor checks both values. The Factory rebuilds an instance from
 * a navigation Bundle and fails when either key is missing or holds null. Value-based equals and
 * hashCode compare the two ids.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProviderStateInfoFragmentArgs implements NavArgs {
  public static final Factory factory = new Factory(null);

  private final String providerId;

  private final String userId;

  /**
   * Both ids are required to be non-null, so the getters never return null.
   */
  public ProviderStateInfoFragmentArgs(String providerId, String userId) {
    Intrinsics.checkNotNullParameter(providerId, "providerId");
    Intrinsics.checkNotNullParameter(userId, "userId");
    this.providerId = providerId;
    this.userId = userId;
  }

  public final String getProviderId() {
    return this.providerId;
  }

  public final String getUserId() {
    return this.userId;
  }

  public static final ProviderStateInfoFragmentArgs fromBundle(Bundle bundle) {
    return ProviderStateInfoFragmentArgs.factory.fromBundle(bundle);
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof ProviderStateInfoFragmentArgs) {
        ProviderStateInfoFragmentArgs that = (ProviderStateInfoFragmentArgs)other;
        if (Intrinsics.areEqual(this.providerId, that.providerId) && Intrinsics.areEqual(this.userId, that.userId)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * The hash is 31 * hash(providerId) + hash(userId). For "a" (97) and "b" (98): 97 * 31 + 98 =
   * 3105.
   */
  public int hashCode() {
    String value = this.providerId;
    int userHash = 0;
    int hash = (value != null ? value.hashCode() : 0) * 31;
    value = this.userId;
    if (value != null) {
      userHash = value.hashCode();
    }

    return hash + userHash;
  }

  public String toString() {
    String providerId = this.providerId;
    String userId = this.userId;
    return "ProviderStateInfoFragmentArgs(providerId=" + providerId + ", userId=" + userId + ")";
  }

  public static final class Factory {
    private Factory() {
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    public final ProviderStateInfoFragmentArgs fromBundle(Bundle bundle) {
      Intrinsics.checkNotNullParameter(bundle, "bundle");
      // Sets the class loader before any key is read from the Bundle.
      bundle.setClassLoader(ProviderStateInfoFragmentArgs.class.getClassLoader());
      // The provider id is checked first, so a Bundle missing both keys reports only the provider
      // id.
      if (!bundle.containsKey("providerId")) {
        throw new IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue");
      } else {
        // A key that is present but mapped to null gets a separate error from a key that is
        // absent.
        String providerIdValue = bundle.getString("providerId");
        String providerId;
        if (providerIdValue != null) {
          providerId = providerIdValue;
        } else {
          throw new IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.");
        }

        String userId;
        // The user id gets the same two checks as the provider id, first that the key exists and
        // then that its value is not null.
        if (!bundle.containsKey("userId")) {
          throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
        } else {
          userId = bundle.getString("userId");
          if (userId != null) {
            return new ProviderStateInfoFragmentArgs(providerId, userId);
          } else {
            throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
          }
        }
      }
    }
  }
}
