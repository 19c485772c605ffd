/*
 * Builds the navigation action from the resource-detail screen to the records source-data screen.
 * The static entry point delegates to the Companion, which checks both strings for null and
 * returns a private NavDirections holding recordId, userId and isUnreadable. getArguments stores
 * them under "recordId", "userId" and "isUnreadable", the same keys
 * ClaimsBrowserFhirSourceDataFragmentArgs reads, so a renamed key must also be renamed on the
 * reading side.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class ResourceDetailFragmentDirections {
   public static final ResourceDetailFragmentDirections.Companion Companion = new ResourceDetailFragmentDirections.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

    /**
     * The final modifiers only prevent reassignment inside this method; null strings still fail in
     * the Companion.
     */
    public static NavDirections actionResourceDetailDestToRecordsFhirSourceDataDest(final String recordId, final String userId, final boolean isUnreadable) {
        return Companion.actionResourceDetailDestToRecordsFhirSourceDataDest(recordId, userId, isUnreadable);
    }

   private static final class ActionResourceDetailDestToRecordsFhirSourceDataDest implements NavDirections {
      private final String recordId;
      private final String userId;
      private final boolean isUnreadable;

      public ActionResourceDetailDestToRecordsFhirSourceDataDest(String recordId, String userId, boolean isUnreadable) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
         this.recordId = recordId;
         this.userId = userId;
         this.isUnreadable = isUnreadable;
      }

      public int getActionId() {
         // Differs from the claims-browser action only in this ID, which selects a different
         // action in the navigation graph.
         return R.id.action_resource_detail_dest_to_records_fhir_source_data_dest;
      }

      public Bundle getArguments() {
         // The flag goes in with putBoolean, so a reader must use getBoolean; only non-null
         // strings reach this point, because the constructor checks them.
         Bundle result = new Bundle();
         result.putString("recordId", this.recordId);
         result.putString("userId", this.userId);
         result.putBoolean("isUnreadable", this.isUnreadable);
         return result;
      }

      public String toString() {
         return "ActionResourceDetailDestToRecordsFhirSourceDataDest(recordId=" + this.recordId + ", userId=" + this.userId + ", isUnreadable=" + this.isUnreadable + ")";
      }

      public int hashCode() {
         String value = this.recordId;
         int recordIdHash = (value != null ? value.hashCode() : 0) * 31;
         value = this.userId;
         int combinedHash = (recordIdHash + (value != null ? value.hashCode() : 0)) * 31;
         boolean unreadable = this.isUnreadable;
         boolean flag = unreadable;
         if (unreadable) {
            flag = true;
         }

         // With recordId "a" (97), userId "b" (98) and false, this yields (97 * 31 + 98) * 31 + 0
         // = 96255.
         return combinedHash + (flag ? 1 : 0);
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof ActionResourceDetailDestToRecordsFhirSourceDataDest) {
               ActionResourceDetailDestToRecordsFhirSourceDataDest that = (ActionResourceDetailDestToRecordsFhirSourceDataDest)other;
               // Equal only to another action of this same class with equal arguments, and never
               // to the claims-browser action, even when the values match.
               if (kotlin.jvm.internal.Intrinsics.areEqual(this.recordId, that.recordId) && kotlin.jvm.internal.Intrinsics.areEqual(this.userId, that.userId) && this.isUnreadable == that.isUnreadable) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }

   public static final class Companion {
      public final NavDirections actionResourceDetailDestToRecordsFhirSourceDataDest(final String recordId, final String userId, final boolean isUnreadable) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
         return new ActionResourceDetailDestToRecordsFhirSourceDataDest(recordId, userId, isUnreadable);
      }

      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
