/*
 * Holds the three navigation arguments for the claims-browser source-data screen and rebuilds them
 * from a Bundle. fromBundle forwards to the nested Companion, which reads recordId, then userId,
 * then isUnreadable, and throws IllegalArgumentException at the first key that is absent or, for
 * the strings, null. The constructor also rejects null strings, so every instance holds a non-null
 * recordId and userId. equals, hashCode and toString treat instances as plain values over all
 * three fields.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavArgs;

public final class ClaimsBrowserFhirSourceDataFragmentArgs implements NavArgs {
   /**
    * Single shared Companion; the marker passed here is null, and the constructor it reaches
    * ignores it.
    */
   public static final ClaimsBrowserFhirSourceDataFragmentArgs.Companion Companion = new ClaimsBrowserFhirSourceDataFragmentArgs.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
   private final String recordId;
   private final String userId;
   private final boolean isUnreadable;

   public static final ClaimsBrowserFhirSourceDataFragmentArgs fromBundle(Bundle bundle) {
      return Companion.fromBundle(bundle);
   }

   /**
    * checkNotNullParameter throws NullPointerException for a null recordId or userId before any
    * field is assigned.
    */
   public ClaimsBrowserFhirSourceDataFragmentArgs(String recordId, String userId, boolean isUnreadable) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
      this.recordId = recordId;
      this.userId = userId;
      this.isUnreadable = isUnreadable;
   }

   public final String getRecordId() {
      return this.recordId;
   }

   public final boolean isUnreadable() {
      return this.isUnreadable;
   }

   public String toString() {
      return "ClaimsBrowserFHIRSourceDataFragmentArgs(recordId=" + this.recordId + ", userId=" + this.userId + ", isUnreadable=" + this.isUnreadable + ")";
   }

   public int hashCode() {
      String value = this.recordId;
      // Combines the fields as (recordIdHash * 31 + userIdHash) * 31 + flag, and int overflow
      // wraps; for recordId "a" (97), userId "b" (98) and true this gives (97 * 31 + 98) * 31 + 1
      // = 96256.
      int recordIdHash = (value != null ? value.hashCode() : 0) * 31;
      value = this.userId;
      int combinedHash = (recordIdHash + (value != null ? value.hashCode() : 0)) * 31;
      boolean unreadable = this.isUnreadable;
      boolean flag = unreadable;
      if (unreadable) {
         flag = true;
      }

      return combinedHash + (flag ? 1 : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ClaimsBrowserFhirSourceDataFragmentArgs) {
            ClaimsBrowserFhirSourceDataFragmentArgs that = (ClaimsBrowserFhirSourceDataFragmentArgs)other;
            // areEqual compares the strings null-safely with equals, so two instances built from
            // equal strings and the same flag are equal.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.recordId, that.recordId) && kotlin.jvm.internal.Intrinsics.areEqual(this.userId, that.userId) && this.isUnreadable == that.isUnreadable) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class Companion {
      public final ClaimsBrowserFhirSourceDataFragmentArgs fromBundle(Bundle bundle) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "bundle");
         // Set before any read so that any parcelled values in the Bundle resolve against this
         // app's classes.
         bundle.setClassLoader(ClaimsBrowserFhirSourceDataFragmentArgs.class.getClassLoader());
         String recordId;
         String userId;
         // containsKey separates a missing key, reported as missing, from a key mapped to null,
         // reported as a null value.
         if (bundle.containsKey("recordId")) {
            recordId = bundle.getString("recordId");
            if (recordId == null) {
               throw new IllegalArgumentException("Argument \"recordId\" is marked as non-null but was passed a null value.");
            } else {
               if (bundle.containsKey("userId")) {
                  String userIdValue = bundle.getString("userId");
                  if (userIdValue != null) {
                     userId = userIdValue;
                  } else {
                     throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
                  }
               } else {
                  throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
               }

               if (bundle.containsKey("isUnreadable")) {
                  // getBoolean yields false when the key maps to a non-boolean value, so this step
                  // checks only that the key is present, not its type.
                  return new ClaimsBrowserFhirSourceDataFragmentArgs(recordId, userId, bundle.getBoolean("isUnreadable"));
               } else {
                  throw new IllegalArgumentException("Required argument \"isUnreadable\" is missing and does not have an android:defaultValue");
               }
            }
         } else {
            throw new IllegalArgumentException("Required argument \"recordId\" is missing and does not have an android:defaultValue");
         }
      }

      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
