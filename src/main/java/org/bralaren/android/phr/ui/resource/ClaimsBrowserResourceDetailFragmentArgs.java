/*
 * Holds the record id, user id and ResourceDetailType passed to the claims-browser resource-detail
 * screen, and rebuilds them from a Bundle through the nested Companion. fromBundle checks
 * recordId, then userId, then resourceDetailType, and throws IllegalArgumentException at the first
 * one that is absent or null, so a built instance never holds a null field. The three getters
 * expose the values, and equals, hashCode and toString treat instances as plain values over all
 * three fields.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

public final class ClaimsBrowserResourceDetailFragmentArgs implements NavArgs {
   /**
    * Single shared Companion; the null marker only selects the public constructor, which delegates
    * to the private one.
    */
   public static final ClaimsBrowserResourceDetailFragmentArgs.Companion Companion = new ClaimsBrowserResourceDetailFragmentArgs.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
   private final String recordId;
   private final String userId;
   private final ResourceDetailType resourceDetailType;

   public static final ClaimsBrowserResourceDetailFragmentArgs fromBundle(Bundle bundle) {
      return Companion.fromBundle(bundle);
   }

   /**
    * Each checkNotNullParameter throws NullPointerException on a null argument, so the fields are
    * never null after construction.
    */
   public ClaimsBrowserResourceDetailFragmentArgs(String recordId, String userId, ResourceDetailType resourceDetailType) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resourceDetailType, "resourceDetailType");
      this.recordId = recordId;
      this.userId = userId;
      this.resourceDetailType = resourceDetailType;
   }

   public final String getRecordId() {
      return this.recordId;
   }

   public final String getUserId() {
      return this.userId;
   }

   public final ResourceDetailType getResourceDetailType() {
      return this.resourceDetailType;
   }

   public String toString() {
      return "ClaimsBrowserResourceDetailFragmentArgs(recordId=" + this.recordId + ", userId=" + this.userId + ", resourceDetailType=" + this.resourceDetailType + ")";
   }

   public int hashCode() {
      String value = this.recordId;
      int recordIdHash = (value != null ? value.hashCode() : 0) * 31;
      value = this.userId;
      // Result is (recordIdHash * 31 + userIdHash) * 31 + typeHash, wrapping on overflow; the null
      // branches never fire for instances built through the constructor.
      int combinedHash = (recordIdHash + (value != null ? value.hashCode() : 0)) * 31;
      ResourceDetailType type = this.resourceDetailType;
      return combinedHash + (type != null ? type.hashCode() : 0);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ClaimsBrowserResourceDetailFragmentArgs) {
            ClaimsBrowserResourceDetailFragmentArgs that = (ClaimsBrowserResourceDetailFragmentArgs)other;
            // All three comparisons are null-safe equals checks; for an enum type this amounts to
            // the same constant on both sides.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.recordId, that.recordId) && kotlin.jvm.internal.Intrinsics.areEqual(this.userId, that.userId) && kotlin.jvm.internal.Intrinsics.areEqual(this.resourceDetailType, that.resourceDetailType)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public static final class Companion {
      public final ClaimsBrowserResourceDetailFragmentArgs fromBundle(Bundle bundle) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "bundle");
         // Set first so that the ResourceDetailType value, read through bundle.get, deserializes
         // with this app's class loader.
         bundle.setClassLoader(ClaimsBrowserResourceDetailFragmentArgs.class.getClassLoader());
         String recordId;
         String userId;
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

               if (bundle.containsKey("resourceDetailType")) {
                  // Checked at runtime even though the type is fixed: an enum passes because every
                  // Java enum is Serializable, while a type implementing neither could not travel
                  // in a Bundle, which is why this throws UnsupportedOperationException rather
                  // than IllegalArgumentException.
                  if (!Parcelable.class.isAssignableFrom(ResourceDetailType.class) && !Serializable.class.isAssignableFrom(ResourceDetailType.class)) {
                     throw new UnsupportedOperationException(ResourceDetailType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                  }

                  // The raw value is cast to ResourceDetailType below, so a value of another type
                  // throws ClassCastException rather than IllegalArgumentException.
                  Object value = bundle.get("resourceDetailType");
                  if (value == null) {
                     throw new IllegalArgumentException("Argument \"resourceDetailType\" is marked as non-null but was passed a null value.");
                  }

                  return new ClaimsBrowserResourceDetailFragmentArgs(recordId, userId, (ResourceDetailType)value);
               } else {
                  throw new IllegalArgumentException("Required argument \"resourceDetailType\" is missing and does not have an android:defaultValue");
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
