/*
 * Holds the user ID, provider ID and fetch timestamp passed to a destination, and rebuilds them
 * from an arguments Bundle. The static fromBundle forwards to the shared Factory, which reads
 * "userId", then "providerId", then "fetchedTime". It throws IllegalArgumentException at the first
 * key that is missing or, for the two strings, null. These are the same keys written by
 * SingleUpdatesBatchAction.getArguments and
 * UpdatesFragmentDirections.ActionSingleUpdatesBatch.getArguments, so renaming a key on either
 * side breaks the round trip. Instances are immutable and compare by all three fields.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SingleDataSyncUpdatesBatchArgs implements NavArgs {
   public static final SingleDataSyncUpdatesBatchArgs.Factory factory = new SingleDataSyncUpdatesBatchArgs.Factory((DefaultConstructorMarker)null);
   private final String userId;
   private final String providerId;
   /**
    * Stored exactly as given with no range check, so zero or negative values pass through
    * unchanged.
    */
   private final long fetchedTime;

   public final String getUserId() {
      return this.userId;
   }

   public final String getProviderId() {
      return this.providerId;
   }

   public final long getFetchedTime() {
      return this.fetchedTime;
   }

   public SingleDataSyncUpdatesBatchArgs(String userId, String providerId, long fetchedTime) {
      // Only the two strings are null-checked; the primitive fetchedTime cannot be null.
      Intrinsics.checkNotNullParameter(userId, "userId");
      Intrinsics.checkNotNullParameter(providerId, "providerId");
      this.userId = userId;
      this.providerId = providerId;
      this.fetchedTime = fetchedTime;
   }

   public String toString() {
      // The label printed here differs from the class name, so search logs for this text rather
      // than for the class name.
      return "SingleDataSyncEventUpdatesBatchFragmentArgs(userId=" + this.userId + ", providerId=" + this.providerId + ", fetchedTime=" + this.fetchedTime + ")";
   }

   public int hashCode() {
      String userIdValue = this.userId;
      int userIdHash;
      if (userIdValue != null) {
         userIdHash = userIdValue.hashCode();
      } else {
         userIdHash = 0;
      }

      // Combines the fields in declaration order with multiplier 31, and int overflow wraps
      // silently. For example, userId "a" (97), providerId "b" (98) and fetchedTime 5 give
      // (97*31+98)*31+5 = 96260.
      int result = userIdHash * 31;
      String providerIdValue = this.providerId;
      int providerIdHash;
      if (providerIdValue != null) {
         providerIdHash = providerIdValue.hashCode();
      } else {
         providerIdHash = 0;
      }

      result += providerIdHash;
      // Long.hashCode XORs the high and low 32 bits, so a non-negative time below 2^32 hashes to
      // its own low bits, e.g. 5 gives 5.
      int fetchedTimeHash = Long.hashCode(this.fetchedTime);
      return result * 31 + fetchedTimeHash;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof SingleDataSyncUpdatesBatchArgs) {
            SingleDataSyncUpdatesBatchArgs that = (SingleDataSyncUpdatesBatchArgs)other;
            // Timestamps are compared exactly, so two arguments that differ by one unit of
            // fetchedTime are unequal.
            if (Intrinsics.areEqual(this.userId, that.userId) && Intrinsics.areEqual(this.providerId, that.providerId) && this.fetchedTime == that.fetchedTime) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final SingleDataSyncUpdatesBatchArgs fromBundle(Bundle bundle) {
      return factory.fromBundle(bundle);
   }

   public static final class Factory {
      public final SingleDataSyncUpdatesBatchArgs fromBundle(Bundle bundle) {
         Intrinsics.checkNotNullParameter(bundle, "bundle");
         // Set before any read so that unparceled values resolve against the app's class loader.
         bundle.setClassLoader(SingleDataSyncUpdatesBatchArgs.class.getClassLoader());
         String value;
         // Keys are checked in a fixed order, so when several are absent the error names only the
         // first in that order.
         if (!bundle.containsKey("userId")) {
            throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
         } else {
            value = bundle.getString("userId");
            if (value == null) {
               throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            } else {
               String userId = value;
               if (!bundle.containsKey("providerId")) {
                  throw new IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue");
               } else {
                  value = bundle.getString("providerId");
                  if (value == null) {
                     throw new IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.");
                  } else {
                     String providerId = value;
                     // This guard is needed because getLong alone returns 0 for an absent key and
                     // would hide the omission. A key that is present but holds a non-long value
                     // still reads as 0.
                     if (!bundle.containsKey("fetchedTime")) {
                        throw new IllegalArgumentException("Required argument \"fetchedTime\" is missing and does not have an android:defaultValue");
                     } else {
                        long fetchedTime = bundle.getLong("fetchedTime");
                        return new SingleDataSyncUpdatesBatchArgs(userId, providerId, fetchedTime);
                     }
                  }
               }
            }
         }
      }

      private Factory() {
      }

      // Overload taking Kotlin's default-constructor marker
      public Factory(DefaultConstructorMarker marker) {
         // The marker is unused; this only delegates to the private constructor.
         this();
      }
   }
}
