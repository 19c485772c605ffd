package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.user.User;

public final class VerifiableCredentialsForBrowsingModel {
   public VerifiableCredentialsForBrowsingModel(User  user, List<VerifiableCredentialSummaries>  verifiableCredentialSummaries) {
      Intrinsics.checkParameterIsNotNull(user, "user");
      Intrinsics.checkParameterIsNotNull(verifiableCredentialSummaries, "verifiableCredentialSummaries");
      this.user = user;
      this.verifiableCredentialSummaries = verifiableCredentialSummaries;
   }

   // Each set bit in mask makes the matching argument fall back to the source instance's value.
   public static VerifiableCredentialsForBrowsingModel copy$default(VerifiableCredentialsForBrowsingModel source, User user, List verifiableCredentialSummaries, int mask, Object marker) {
      if ((mask & 1) != 0) {
         user = source.user;
      }

      if ((mask & 2) != 0) {
         verifiableCredentialSummaries = source.verifiableCredentialSummaries;
      }

      return source.copy(user, verifiableCredentialSummaries);
   }

   public final VerifiableCredentialsForBrowsingModel copy(User  user, List<VerifiableCredentialSummaries>  verifiableCredentialSummaries) {
      Intrinsics.checkParameterIsNotNull(user, "user");
      Intrinsics.checkParameterIsNotNull(verifiableCredentialSummaries, "verifiableCredentialSummaries");
      return new VerifiableCredentialsForBrowsingModel(user, verifiableCredentialSummaries);
   }

   @Override
   public boolean equals(Object  other) {
      if(this != other) {
         if(other instanceof VerifiableCredentialsForBrowsingModel) {
            VerifiableCredentialsForBrowsingModel  model = (VerifiableCredentialsForBrowsingModel)other;
            if(Intrinsics.areEqual(this.user, model.user) && Intrinsics.areEqual(this.verifiableCredentialSummaries, model.verifiableCredentialSummaries)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final User  getUser() {
      return this.user;
   }

   public final List<VerifiableCredentialSummaries> getVerifiableCredentialSummaries() {
      return this.verifiableCredentialSummaries;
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

      List  summaries = this.verifiableCredentialSummaries;
      if(summaries != null) {
         summariesHash = summaries.hashCode();
      }

      return userHash * 31 + summariesHash;
   }

   @Override
   public String toString() {
      return "VerifiableCredentialsForBrowsingModel(user=" + this.user + ", verifiableCredentialSummaries=" + this.verifiableCredentialSummaries + ")";
   }

   private final User user;
   private final List<VerifiableCredentialSummaries> verifiableCredentialSummaries;
}
