package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.dataprovider.DataProvider;

public final class VerifiableCredentialSummaries {
   public VerifiableCredentialSummaries(DataProvider  provider, List<VerifiableCredentialSummary>  verifiableCredentialSummaries) {
      Intrinsics.checkParameterIsNotNull(verifiableCredentialSummaries, "verifiableCredentialSummaries");
      this.provider = provider;
      this.verifiableCredentialSummaries = verifiableCredentialSummaries;
   }

   // Each set bit in mask makes the matching argument fall back to the source instance's value.
   public static VerifiableCredentialSummaries copy$default(VerifiableCredentialSummaries source, DataProvider provider, List verifiableCredentialSummaries, int mask, Object marker) {
      if ((mask & 1) != 0) {
         provider = source.provider;
      }

      if ((mask & 2) != 0) {
         verifiableCredentialSummaries = source.verifiableCredentialSummaries;
      }

      return source.copy(provider, verifiableCredentialSummaries);
   }

   public final VerifiableCredentialSummaries copy(DataProvider  provider, List<VerifiableCredentialSummary>  verifiableCredentialSummaries) {
      Intrinsics.checkParameterIsNotNull(verifiableCredentialSummaries, "verifiableCredentialSummaries");
      return new VerifiableCredentialSummaries(provider, verifiableCredentialSummaries);
   }

   @Override
   public boolean equals(Object  other) {
      if(this != other) {
         if(other instanceof VerifiableCredentialSummaries) {
            VerifiableCredentialSummaries  summaries = (VerifiableCredentialSummaries)other;
            if(Intrinsics.areEqual(this.provider, summaries.provider) && Intrinsics.areEqual(this.verifiableCredentialSummaries, summaries.verifiableCredentialSummaries)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final DataProvider  getProvider() {
      return this.provider;
   }

   public final List<VerifiableCredentialSummary> getVerifiableCredentialSummaries() {
      return this.verifiableCredentialSummaries;
   }

   @Override
   public int hashCode() {
      DataProvider  provider = this.provider;
      int summariesHash = 0;
      int providerHash;
      if(provider != null) {
         providerHash = provider.hashCode();
      } else {
         providerHash = 0;
      }

      List  summaries = this.verifiableCredentialSummaries;
      if(summaries != null) {
         summariesHash = summaries.hashCode();
      }

      return providerHash * 31 + summariesHash;
   }

   @Override
   public String toString() {
      return "VerifiableCredentialSummaries(provider=" + this.provider + ", verifiableCredentialSummaries=" + this.verifiableCredentialSummaries + ")";
   }

   private final DataProvider  provider;
   private final List<VerifiableCredentialSummary> verifiableCredentialSummaries;
}
