/*
 * Holds a user ID, a day number and an app ID for a destination, and rebuilds them from an
 * arguments Bundle. The static fromBundle forwards to the shared Factory, which reads "userId",
 * "epochDay" and "appId" in that order. It throws IllegalArgumentException at the first key that
 * is absent or, for the strings, null. The keys match those written by
 * UpdatesFragmentDirections.ActionDayDataQueryUpdatesBatch.getArguments. Instances are immutable
 * and equal only when all three fields match.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SingleDayDataQueryUpdatesBatchArgs implements NavArgs {
   public static final SingleDayDataQueryUpdatesBatchArgs.Factory factory = new SingleDayDataQueryUpdatesBatchArgs.Factory((DefaultConstructorMarker)null);
   private final String userId;
   /**
    * Kept as any long, negatives included; nothing here checks its range.
    */
   private final long epochDay;
   private final String appId;

   public final String getUserId() {
      return this.userId;
   }

   public final long getEpochDay() {
      return this.epochDay;
   }

   public final String getAppId() {
      return this.appId;
   }

   public SingleDayDataQueryUpdatesBatchArgs(String userId, long epochDay, String appId) {
      // Only userId and appId are null-checked; epochDay is a primitive.
      Intrinsics.checkNotNullParameter(userId, "userId");
      Intrinsics.checkNotNullParameter(appId, "appId");
      this.userId = userId;
      this.epochDay = epochDay;
      this.appId = appId;
   }

   public String toString() {
      return "SingleDayDataQueryUpdatesBatchFragmentArgs(userId=" + this.userId + ", epochDay=" + this.epochDay + ", appId=" + this.appId + ")";
   }

   public int hashCode() {
      String userIdValue = this.userId;
      int userIdHash;
      if (userIdValue != null) {
         userIdHash = userIdValue.hashCode();
      } else {
         userIdHash = 0;
      }

      // Long.hashCode folds the two 32-bit halves with XOR, so epochDay 2 contributes 2.
      int epochDayHash = Long.hashCode(this.epochDay);
      // The field order differs from SingleDataSyncUpdatesBatchArgs, with the long in the middle.
      // For userId "a" (97), epochDay 2 and appId "b" (98), this line gives (97*31+2)*31 = 93279,
      // and the return adds 98 to reach 93377.
      int result = (userIdHash * 31 + epochDayHash) * 31;
      String appIdValue = this.appId;
      int appIdHash;
      if (appIdValue != null) {
         appIdHash = appIdValue.hashCode();
      } else {
         appIdHash = 0;
      }

      return result + appIdHash;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof SingleDayDataQueryUpdatesBatchArgs) {
            SingleDayDataQueryUpdatesBatchArgs that = (SingleDayDataQueryUpdatesBatchArgs)other;
            // All three fields must match; the day is compared by value.
            if (Intrinsics.areEqual(this.userId, that.userId) && this.epochDay == that.epochDay && Intrinsics.areEqual(this.appId, that.appId)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final SingleDayDataQueryUpdatesBatchArgs fromBundle(Bundle bundle) {
      return factory.fromBundle(bundle);
   }

   public static final class Factory {
      public final SingleDayDataQueryUpdatesBatchArgs fromBundle(Bundle bundle) {
         Intrinsics.checkNotNullParameter(bundle, "bundle");
         // Set before any read so that unparceled values use the app's class loader.
         bundle.setClassLoader(SingleDayDataQueryUpdatesBatchArgs.class.getClassLoader());
         String value;
         if (!bundle.containsKey("userId")) {
            throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
         } else {
            value = bundle.getString("userId");
            if (value == null) {
               throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            } else {
               String userId = value;
               // Without this check, getLong would quietly return 0 for a missing day.
               if (!bundle.containsKey("epochDay")) {
                  throw new IllegalArgumentException("Required argument \"epochDay\" is missing and does not have an android:defaultValue");
               } else {
                  // Returns 0 if the key maps to a non-long value, because containsKey has already
                  // passed.
                  long epochDay = bundle.getLong("epochDay");
                  if (!bundle.containsKey("appId")) {
                     throw new IllegalArgumentException("Required argument \"appId\" is missing and does not have an android:defaultValue");
                  } else {
                     value = bundle.getString("appId");
                     if (value == null) {
                        throw new IllegalArgumentException("Argument \"appId\" is marked as non-null but was passed a null value.");
                     } else {
                        String appId = value;
                        return new SingleDayDataQueryUpdatesBatchArgs(userId, epochDay, appId);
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
         // The marker is unused; this delegates to the private constructor.
         this();
      }
   }
}
