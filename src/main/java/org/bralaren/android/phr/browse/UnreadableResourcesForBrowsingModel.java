package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.user.User;

public final class UnreadableResourcesForBrowsingModel {
   public UnreadableResourcesForBrowsingModel(User  user, List<UnreadableProviderRecordSummaries>  unreadableResourceSummaries) {
      Intrinsics.checkParameterIsNotNull(user, "user");
      Intrinsics.checkParameterIsNotNull(unreadableResourceSummaries, "unreadableResourceSummaries");
      this.user = user;
      this.unreadableResourceSummaries = unreadableResourceSummaries;
   }

   // Each set bit in mask makes the matching argument fall back to the source instance's value.
   public static UnreadableResourcesForBrowsingModel copy$default(UnreadableResourcesForBrowsingModel source, User user, List unreadableResourceSummaries, int mask, Object marker) {
      if ((mask & 1) != 0) {
         user = source.user;
      }

      if ((mask & 2) != 0) {
         unreadableResourceSummaries = source.unreadableResourceSummaries;
      }

      return source.copy(user, unreadableResourceSummaries);
   }

   public final UnreadableResourcesForBrowsingModel copy(User  user, List<UnreadableProviderRecordSummaries> unreadableResourceSummaries) {
      Intrinsics.checkParameterIsNotNull(user, "user");
      Intrinsics.checkParameterIsNotNull(unreadableResourceSummaries, "unreadableResourceSummaries");
      return new UnreadableResourcesForBrowsingModel(user, unreadableResourceSummaries);
   }

   @Override
   public boolean equals(Object  other) {
      if(this != other) {
         if(other instanceof UnreadableResourcesForBrowsingModel) {
            UnreadableResourcesForBrowsingModel  model = (UnreadableResourcesForBrowsingModel)other;
            if(Intrinsics.areEqual(this.user, model.user) && Intrinsics.areEqual(this.unreadableResourceSummaries, model.unreadableResourceSummaries)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final List<UnreadableProviderRecordSummaries> getUnreadableResourceSummaries() {
      return this.unreadableResourceSummaries;
   }

   public final User  getUser() {
      return this.user;
   }

   @Override
   public int hashCode() {
      User  user = this.user;
      int summariesHash = 0;
      int userHash;
      if(user != null) {
         userHash = user.hashCode();
      } else {
         userHash = 0;
      }

      List  summaries = this.unreadableResourceSummaries;
      if(summaries != null) {
         summariesHash = summaries.hashCode();
      }

      return userHash * 31 + summariesHash;
   }

   @Override
   public String toString() {
      return "UnreadableResourcesForBrowsingModel(user=" + this.user + ", unreadableResourceSummaries=" + this.unreadableResourceSummaries + ")";
   }

   private final List<UnreadableProviderRecordSummaries> unreadableResourceSummaries;
   private final User user;
}
