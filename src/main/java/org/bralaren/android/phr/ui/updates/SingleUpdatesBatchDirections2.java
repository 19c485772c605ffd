/*
 * Builds the navigation action that opens a single updates batch for a user, a provider and a
 * fetch time. Factory.singleUpdatesBatch null-checks the two strings and wraps all three values in
 * the private SingleUpdatesBatchAction. That action's getActionId returns
 * R.id.action_single_updates_batch, and its getArguments writes the keys that
 * SingleDataSyncUpdatesBatchArgs.Factory.fromBundle reads back.
 * UpdatesFragmentDirections.Factory.singleUpdatesBatch produces the same action ID and the same
 * keys.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class SingleUpdatesBatchDirections2 {
   /**
    * Callers reach the action only through this shared factory, because the action class is
    * private.
    */
   public static final SingleUpdatesBatchDirections2.Factory factory = new SingleUpdatesBatchDirections2.Factory((DefaultConstructorMarker)null);

   public static final class Factory {
      public final NavDirections singleUpdatesBatch(String userId, String providerId, long fetchedTime) {
         Intrinsics.checkNotNullParameter(userId, "userId");
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         // Returned as the NavDirections interface so that the concrete class can stay private.
         return (NavDirections)(new SingleUpdatesBatchDirections2.SingleUpdatesBatchAction(userId, providerId, fetchedTime));
      }

      private Factory() {
      }

      // Overload taking Kotlin's default-constructor marker
      public Factory(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Immutable pairing of the action ID with its three argument values; equality is by value.
    */
   private static final class SingleUpdatesBatchAction implements NavDirections {
      private final String userId;
      private final String providerId;
      private final long fetchedTime;

      public int getActionId() {
         return R.id.action_single_updates_batch;
      }

      public Bundle getArguments() {
         // Builds a fresh Bundle on every call, so changes a caller makes to the returned Bundle
         // never reach this action's fields.
         Bundle result = new Bundle();
         result.putString("userId", this.userId);
         result.putString("providerId", this.providerId);
         // Written with putLong, which matches the getLong read in SingleDataSyncUpdatesBatchArgs.
         result.putLong("fetchedTime", this.fetchedTime);
         return result;
      }

      public SingleUpdatesBatchAction(String userId, String providerId, long fetchedTime) {
         Intrinsics.checkNotNullParameter(userId, "userId");
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         this.userId = userId;
         this.providerId = providerId;
         this.fetchedTime = fetchedTime;
      }

      public String toString() {
         return "ActionSingleUpdatesBatch(userId=" + this.userId + ", providerId=" + this.providerId + ", fetchedTime=" + this.fetchedTime + ")";
      }

      public int hashCode() {
         String userIdValue = this.userId;
         int userIdHash;
         if (userIdValue != null) {
            userIdHash = userIdValue.hashCode();
         } else {
            userIdHash = 0;
         }

         // Uses the same scheme as the args class. For example, "a", "b" and time 5 give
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
         int fetchedTimeHash = Long.hashCode(this.fetchedTime);
         return result * 31 + fetchedTimeHash;
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof SingleUpdatesBatchDirections2.SingleUpdatesBatchAction) {
               SingleUpdatesBatchDirections2.SingleUpdatesBatchAction that = (SingleUpdatesBatchDirections2.SingleUpdatesBatchAction)other;
               // Two actions are equal only when user, provider and timestamp all match.
               if (Intrinsics.areEqual(this.userId, that.userId) && Intrinsics.areEqual(this.providerId, that.providerId) && this.fetchedTime == that.fetchedTime) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }
}
