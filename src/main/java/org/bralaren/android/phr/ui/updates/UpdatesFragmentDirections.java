/*
 * Supplies, through its shared Factory, one method per outgoing navigation action, and each method
 * returns a NavDirections that pairs an action resource ID with a Bundle of arguments. allUpdates
 * needs no arguments and uses ActionOnlyNavDirections. Each other method null-checks its string
 * inputs and wraps them in a private, immutable, value-equal action class. singleUpdatesBatch
 * writes the keys read by SingleDataSyncUpdatesBatchArgs, and dayDataQueryUpdatesBatch writes the
 * keys read by SingleDayDataQueryUpdatesBatchArgs. The three provider-auth actions carry an
 * "isOnboarding" flag.
 */
package org.bralaren.android.phr.ui.updates;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class UpdatesFragmentDirections {
   /**
    * The only route to the private action classes below.
    */
   public static final UpdatesFragmentDirections.Factory factory = new UpdatesFragmentDirections.Factory((DefaultConstructorMarker)null);

   /**
    * Action to the provider auth invitation destination; it carries just the onboarding flag.
    */
   private static final class MainUpdatesDestToProviderAuthInvitationDest implements NavDirections {
      private final boolean isOnboarding;

      public int getActionId() {
         return R.id.main_updates_dest_to_provider_auth_invitation_dest;
      }

      public Bundle getArguments() {
         Bundle result = new Bundle();
         // Always written, so the flag travels whether it is true or false.
         result.putBoolean("isOnboarding", this.isOnboarding);
         return result;
      }

      public String toString() {
         return "MainUpdatesDestToProviderAuthInvitationDest(isOnboarding=" + this.isOnboarding + ")";
      }

      public int hashCode() {
         boolean onboarding = this.isOnboarding;
         int hash = 1;
         if (!onboarding) {
            hash = onboarding ? 1 : 0;
         }

         return hash;
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof UpdatesFragmentDirections.MainUpdatesDestToProviderAuthInvitationDest) {
               UpdatesFragmentDirections.MainUpdatesDestToProviderAuthInvitationDest that = (UpdatesFragmentDirections.MainUpdatesDestToProviderAuthInvitationDest)other;
               // Equality depends only on the flag, and the exact-type check above keeps this
               // action unequal to the add-provider action with the same flag.
               if (this.isOnboarding == that.isOnboarding) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      public MainUpdatesDestToProviderAuthInvitationDest(boolean isOnboarding) {
         this.isOnboarding = isOnboarding;
      }
   }

   /**
    * Same shape as the invitation action but with a different action ID. Instances of the two
    * classes with equal flags share a hash but are never equal.
    */
   private static final class MainUpdatesDestToAddProviderAuthDest implements NavDirections {
      private final boolean isOnboarding;

      public int getActionId() {
         return R.id.main_updates_dest_to_add_provider_auth_dest;
      }

      public Bundle getArguments() {
         Bundle result = new Bundle();
         // Carries the same "isOnboarding" key as the invitation action.
         result.putBoolean("isOnboarding", this.isOnboarding);
         return result;
      }

      public String toString() {
         return "MainUpdatesDestToAddProviderAuthDest(isOnboarding=" + this.isOnboarding + ")";
      }

      public int hashCode() {
         boolean onboarding = this.isOnboarding;
         // Maps true to 1 and false to 0, as in the invitation action.
         int hash = 1;
         if (!onboarding) {
            hash = onboarding ? 1 : 0;
         }

         return hash;
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof UpdatesFragmentDirections.MainUpdatesDestToAddProviderAuthDest) {
               UpdatesFragmentDirections.MainUpdatesDestToAddProviderAuthDest that = (UpdatesFragmentDirections.MainUpdatesDestToAddProviderAuthDest)other;
               if (this.isOnboarding == that.isOnboarding) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      public MainUpdatesDestToAddProviderAuthDest(boolean isOnboarding) {
         this.isOnboarding = isOnboarding;
      }
   }

   /**
    * Action to provider auth for a specific provider and user, plus the onboarding flag.
    */
   private static final class MainUpdatesDestToProviderAuthDest implements NavDirections {
      private final String providerId;
      private final String userId;
      private final boolean isOnboarding;

      public int getActionId() {
         return R.id.main_updates_dest_to_provider_auth_dest;
      }

      public Bundle getArguments() {
         Bundle result = new Bundle();
         result.putString("providerId", this.providerId);
         result.putString("userId", this.userId);
         // The three keys are the contract with whatever reads this Bundle, so renaming one here
         // changes what a reader using the old name gets.
         result.putBoolean("isOnboarding", this.isOnboarding);
         return result;
      }

      public MainUpdatesDestToProviderAuthDest(String providerId, String userId, boolean isOnboarding) {
         // Rejects null strings up front, so getArguments never puts a null string in the Bundle
         // for instances built here.
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         Intrinsics.checkNotNullParameter(userId, "userId");
         this.providerId = providerId;
         this.userId = userId;
         this.isOnboarding = isOnboarding;
      }

      public String toString() {
         return "MainUpdatesDestToProviderAuthDest(providerId=" + this.providerId + ", userId=" + this.userId + ", isOnboarding=" + this.isOnboarding + ")";
      }

      public int hashCode() {
         String providerIdValue = this.providerId;
         int providerIdHash = 0;
         if (providerIdValue != null) {
            providerIdHash = providerIdValue.hashCode();
         }

         // For providerId "a" (97), userId "b" (98) and isOnboarding true, the result is
         // (97*31+98)*31+1 = 96256.
         int result = providerIdHash * 31;
         String userIdValue = this.userId;
         int userIdHash;
         if (userIdValue != null) {
            userIdHash = userIdValue.hashCode();
         } else {
            userIdHash = 0;
         }

         result += userIdHash;
         result = result * 31;
         boolean onboarding = this.isOnboarding;
         // The flag adds 1 or 0 as the last term.
         int onboardingHash = onboarding ? 1 : 0;

         return result + onboardingHash;
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof UpdatesFragmentDirections.MainUpdatesDestToProviderAuthDest) {
               UpdatesFragmentDirections.MainUpdatesDestToProviderAuthDest that = (UpdatesFragmentDirections.MainUpdatesDestToProviderAuthDest)other;
               // All three fields take part, so the same provider under a different user is a
               // different action.
               if (Intrinsics.areEqual(this.providerId, that.providerId) && Intrinsics.areEqual(this.userId, that.userId) && this.isOnboarding == that.isOnboarding) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Action to the provider state info destination, carrying provider and user IDs.
    */
   private static final class ActionUpdatesDestToProviderStateInfoDest implements NavDirections {
      private final String providerId;
      private final String userId;

      public int getActionId() {
         return R.id.action_updates_dest_to_provider_state_info_dest;
      }

      public Bundle getArguments() {
         Bundle result = new Bundle();
         result.putString("providerId", this.providerId);
         result.putString("userId", this.userId);
         return result;
      }

      /**
       * Both parameters are strings, so swapping them at a call site still compiles; keep the
       * order providerId, userId.
       */
      public ActionUpdatesDestToProviderStateInfoDest(String providerId, String userId) {
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         Intrinsics.checkNotNullParameter(userId, "userId");
         this.providerId = providerId;
         this.userId = userId;
      }

      public String toString() {
         return "ActionUpdatesDestToProviderStateInfoDest(providerId=" + this.providerId + ", userId=" + this.userId + ")";
      }

      public int hashCode() {
         String providerIdValue = this.providerId;
         int providerIdHash = 0;
         if (providerIdValue != null) {
            providerIdHash = providerIdValue.hashCode();
         }

         // For "a" and "b" the hash is 97*31+98 = 3105; the order matters, so the swapped pair
         // hashes to 98*31+97 = 3135.
         int result = providerIdHash * 31;
         String userIdValue = this.userId;
         int userIdHash = 0;
         if (userIdValue != null) {
            userIdHash = userIdValue.hashCode();
         }

         return result + userIdHash;
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof UpdatesFragmentDirections.ActionUpdatesDestToProviderStateInfoDest) {
               UpdatesFragmentDirections.ActionUpdatesDestToProviderStateInfoDest that = (UpdatesFragmentDirections.ActionUpdatesDestToProviderStateInfoDest)other;
               if (Intrinsics.areEqual(this.providerId, that.providerId) && Intrinsics.areEqual(this.userId, that.userId)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Action to the day-data query batch; its fields mirror SingleDayDataQueryUpdatesBatchArgs.
    */
   private static final class ActionDayDataQueryUpdatesBatch implements NavDirections {
      private final String userId;
      private final long epochDay;
      private final String appId;

      public int getActionId() {
         return R.id.action_day_data_query_updates_batch;
      }

      public Bundle getArguments() {
         Bundle result = new Bundle();
         result.putString("userId", this.userId);
         // Written as a long under "epochDay", matching the getLong read in
         // SingleDayDataQueryUpdatesBatchArgs.
         result.putLong("epochDay", this.epochDay);
         result.putString("appId", this.appId);
         return result;
      }

      public ActionDayDataQueryUpdatesBatch(String userId, long epochDay, String appId) {
         Intrinsics.checkNotNullParameter(userId, "userId");
         Intrinsics.checkNotNullParameter(appId, "appId");
         this.userId = userId;
         this.epochDay = epochDay;
         this.appId = appId;
      }

      public String toString() {
         return "ActionDayDataQueryUpdatesBatch(userId=" + this.userId + ", epochDay=" + this.epochDay + ", appId=" + this.appId + ")";
      }

      public int hashCode() {
         String userIdValue = this.userId;
         int userIdHash;
         if (userIdValue != null) {
            userIdHash = userIdValue.hashCode();
         } else {
            userIdHash = 0;
         }

         int epochDayHash = Long.hashCode(this.epochDay);
         // Same ordering as the args class. For example, "a", 2 and "b" give (97*31+2)*31+98 =
         // 93377.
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
            if (other instanceof UpdatesFragmentDirections.ActionDayDataQueryUpdatesBatch) {
               UpdatesFragmentDirections.ActionDayDataQueryUpdatesBatch that = (UpdatesFragmentDirections.ActionDayDataQueryUpdatesBatch)other;
               // User, day and app must all match.
               if (Intrinsics.areEqual(this.userId, that.userId) && this.epochDay == that.epochDay && Intrinsics.areEqual(this.appId, that.appId)) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Same action ID, keys and value semantics as
    * SingleUpdatesBatchDirections2.SingleUpdatesBatchAction.
    */
   private static final class ActionSingleUpdatesBatch implements NavDirections {
      private final String userId;
      private final String providerId;
      private final long fetchedTime;

      public int getActionId() {
         return R.id.action_single_updates_batch;
      }

      public Bundle getArguments() {
         Bundle result = new Bundle();
         result.putString("userId", this.userId);
         result.putString("providerId", this.providerId);
         // The three keys here must stay in step with
         // SingleDataSyncUpdatesBatchArgs.Factory.fromBundle, which throws if any of them is
         // missing.
         result.putLong("fetchedTime", this.fetchedTime);
         return result;
      }

      public ActionSingleUpdatesBatch(String userId, String providerId, long fetchedTime) {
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

         // For "a", "b" and 5 the hash is (97*31+98)*31+5 = 96260, the same as the args class
         // gives for equal values.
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
            if (other instanceof UpdatesFragmentDirections.ActionSingleUpdatesBatch) {
               UpdatesFragmentDirections.ActionSingleUpdatesBatch that = (UpdatesFragmentDirections.ActionSingleUpdatesBatch)other;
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

   /**
    * Each method builds a new action object on every call, and no state is shared between calls.
    */
   public static final class Factory {
      public final NavDirections allUpdates() {
         // Has no arguments; the returned directions supply only the action ID.
         return (NavDirections)(new ActionOnlyNavDirections(R.id.action_all_updates));
      }

      /**
       * The null checks fail fast here, before any Bundle exists.
       */
      public final NavDirections singleUpdatesBatch(String userId, String providerId, long fetchedTime) {
         Intrinsics.checkNotNullParameter(userId, "userId");
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         return (NavDirections)(new UpdatesFragmentDirections.ActionSingleUpdatesBatch(userId, providerId, fetchedTime));
      }

      /**
       * epochDay is passed through unchecked, so any long is accepted.
       */
      public final NavDirections dayDataQueryUpdatesBatch(String userId, long epochDay, String appId) {
         Intrinsics.checkNotNullParameter(userId, "userId");
         Intrinsics.checkNotNullParameter(appId, "appId");
         return (NavDirections)(new UpdatesFragmentDirections.ActionDayDataQueryUpdatesBatch(userId, epochDay, appId));
      }

      /**
       * Parameter order is providerId first, the reverse of singleUpdatesBatch.
       */
      public final NavDirections providerStateInfo(String providerId, String userId) {
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         Intrinsics.checkNotNullParameter(userId, "userId");
         return (NavDirections)(new UpdatesFragmentDirections.ActionUpdatesDestToProviderStateInfoDest(providerId, userId));
      }

      /**
       * Needs no null check because the only argument is a primitive.
       */
      public final NavDirections addProviderAuth(boolean isOnboarding) {
         return (NavDirections)(new UpdatesFragmentDirections.MainUpdatesDestToAddProviderAuthDest(isOnboarding));
      }

      /**
       * Both IDs are required and non-null, while the flag may be either value.
       */
      public final NavDirections providerAuth(String providerId, String userId, boolean isOnboarding) {
         Intrinsics.checkNotNullParameter(providerId, "providerId");
         Intrinsics.checkNotNullParameter(userId, "userId");
         return (NavDirections)(new UpdatesFragmentDirections.MainUpdatesDestToProviderAuthDest(providerId, userId, isOnboarding));
      }

      /**
       * Differs from addProviderAuth only in the action ID it returns.
       */
      public final NavDirections providerAuthInvitation(boolean isOnboarding) {
         return (NavDirections)(new UpdatesFragmentDirections.MainUpdatesDestToProviderAuthInvitationDest(isOnboarding));
      }

      private Factory() {
      }

      // Overload taking Kotlin's default-constructor marker
      public Factory(DefaultConstructorMarker marker) {
         // The marker is ignored; this delegates to the private constructor.
         this();
      }
   }
}
