/*
 * Carries the one provider ID argument that a navigation destination receives, and rebuilds it
 * from an arguments Bundle. The static fromBundle hands the Bundle to the shared Factory instance.
 * The Factory checks that the "providerId" key exists and holds a non-null string before it builds
 * the immutable value. Equality, hashing and toString all depend on that single field.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProviderUpdatesFragmentArgs implements NavArgs {
   /**
    * Single shared Factory that serves the static fromBundle; the null marker passed here is
    * ignored by the constructor it reaches.
    */
   public static final ProviderUpdatesFragmentArgs.Factory factory = new ProviderUpdatesFragmentArgs.Factory((DefaultConstructorMarker)null);
   private final String providerId;

   public final String getProviderId() {
      return this.providerId;
   }

   public ProviderUpdatesFragmentArgs(String providerId) {
      // Rejects a null ID, so every instance built through this constructor holds a non-null
      // providerId.
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      this.providerId = providerId;
   }

   public String toString() {
      return "ProviderUpdatesFragmentArgs(providerId=" + this.providerId + ")";
   }

   public int hashCode() {
      String value = this.providerId;
      // Equal IDs give equal hashes, which matches equals comparing only providerId.
      return value != null ? value.hashCode() : 0;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ProviderUpdatesFragmentArgs) {
            ProviderUpdatesFragmentArgs that = (ProviderUpdatesFragmentArgs)other;
            if (Intrinsics.areEqual(this.providerId, that.providerId)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final ProviderUpdatesFragmentArgs fromBundle(Bundle bundle) {
      return factory.fromBundle(bundle);
   }

   public static final class Factory {
      public final ProviderUpdatesFragmentArgs fromBundle(Bundle bundle) {
         Intrinsics.checkNotNullParameter(bundle, "bundle");
         // Set before any read so that values unparceled from the Bundle resolve against the app's
         // class loader.
         bundle.setClassLoader(ProviderUpdatesFragmentArgs.class.getClassLoader());
         // A missing key and a key mapped to null fail with different messages. getString also
         // returns null when the key holds a non-string value, so that case lands in the second
         // branch.
         if (!bundle.containsKey("providerId")) {
            throw new IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue");
         } else {
            String providerId = bundle.getString("providerId");
            if (providerId == null) {
               throw new IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.");
            } else {
               return new ProviderUpdatesFragmentArgs(providerId);
            }
         }
      }

      private Factory() {
      }

      // Overload taking Kotlin's default-constructor marker
      public Factory(DefaultConstructorMarker marker) {
         // The marker is unused; this only delegates to the private no-argument constructor.
         this();
      }
   }
}
