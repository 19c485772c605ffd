/*
 * Builds the navigation action from the resource-detail screen to the claims-browser source-data
 * screen. The static method forwards to the Companion, which rejects null strings and wraps the
 * arguments in a private NavDirections value. Its getArguments writes recordId, userId and
 * isUnreadable under the same keys that ClaimsBrowserFhirSourceDataFragmentArgs.fromBundle reads,
 * so the two classes must change together.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class ResourceDetailFragmentClaimsBrowserDirections {
   public static final ResourceDetailFragmentClaimsBrowserDirections.Companion Companion = new ResourceDetailFragmentClaimsBrowserDirections.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

    /**
     * Throws NullPointerException through the Companion's checks if recordId or userId is null.
     */
    public static NavDirections actionResourceDetailDestToClaimsBrowserFhirSourceDataDest(String recordId, String userId, boolean isUnreadable) {
        return Companion.actionResourceDetailDestToClaimsBrowserFhirSourceDataDest(recordId, userId, isUnreadable);
    }

   /**
    * Value object: equals and hashCode cover all three arguments, so two actions built with the
    * same arguments are interchangeable.
    */
   private static final class ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest implements NavDirections {
      private final String recordId;
      private final String userId;
      private final boolean isUnreadable;

      public ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest(String recordId, String userId, boolean isUnreadable) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
         this.recordId = recordId;
         this.userId = userId;
         this.isUnreadable = isUnreadable;
      }

      public int getActionId() {
         // Resource ID of the action in the navigation graph; the graph, not this class, decides
         // which destination the action leads to.
         return R.id.action_resource_detail_dest_to_claims_browser_fhir_source_data_dest;
      }

      public Bundle getArguments() {
         // A fresh Bundle is built on every call, so changing the returned Bundle does not affect
         // this action or later calls.
         Bundle result = new Bundle();
         result.putString("recordId", this.recordId);
         result.putString("userId", this.userId);
         result.putBoolean("isUnreadable", this.isUnreadable);
         return result;
      }

      public String toString() {
         return "ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest(recordId=" + this.recordId + ", userId=" + this.userId + ", isUnreadable=" + this.isUnreadable + ")";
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

         // Same scheme as the args class: (recordIdHash * 31 + userIdHash) * 31, plus 1 when
         // isUnreadable is true and 0 when it is false.
         return combinedHash + (flag ? 1 : 0);
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest) {
               ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest that = (ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest)other;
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
      public final NavDirections actionResourceDetailDestToClaimsBrowserFhirSourceDataDest(String recordId, String userId, boolean isUnreadable) {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
         return new ActionResourceDetailDestToClaimsBrowserFhirSourceDataDest(recordId, userId, isUnreadable);
      }

      private Companion() {
      }

      /**
       * The marker argument is unused; it only lets the static field reach the private
       * constructor.
       */
      public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
