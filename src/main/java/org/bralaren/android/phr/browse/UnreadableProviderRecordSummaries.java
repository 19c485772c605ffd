package org.bralaren.android.phr.browse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.domain.resource.ResourceSummary;

public final class UnreadableProviderRecordSummaries {
   public UnreadableProviderRecordSummaries(DataProvider provider, List<? extends ResourceSummary>   unreadableSummaries) {
      Intrinsics.checkParameterIsNotNull(provider, "provider");
      Intrinsics.checkParameterIsNotNull(unreadableSummaries, "unreadableSummaries");
      this.provider = provider;
      this.unreadableSummaries = (List<ResourceSummary>) unreadableSummaries;
   }

   // Each set bit in mask makes the matching argument fall back to the source instance's value.
   public static UnreadableProviderRecordSummaries copy$default(UnreadableProviderRecordSummaries source, DataProvider provider, List unreadableSummaries, int mask, Object marker) {
      if ((mask & 1) != 0) {
         provider = source.provider;
      }

      if ((mask & 2) != 0) {
         unreadableSummaries = source.unreadableSummaries;
      }

      return source.copy(provider, unreadableSummaries);
   }

   public final UnreadableProviderRecordSummaries copy(DataProvider provider, List<? extends ResourceSummary> unreadableSummaries) {
      Intrinsics.checkParameterIsNotNull(provider, "provider");
      Intrinsics.checkParameterIsNotNull(unreadableSummaries, "unreadableSummaries");
      return new UnreadableProviderRecordSummaries(provider, unreadableSummaries);
   }

   @Override
   public boolean equals(Object  other) {
      if (this != other) {
         if (other instanceof UnreadableProviderRecordSummaries) {
            UnreadableProviderRecordSummaries  summaries = (UnreadableProviderRecordSummaries)other;
            if (Intrinsics.areEqual(this.provider, summaries.provider) && Intrinsics.areEqual(this.unreadableSummaries, summaries.unreadableSummaries)) {
               return true;
            }
         }
         return false;
      } else {
         return true;
      }
   }

   public final DataProvider getProvider() {
      return this.provider;
   }

   public final List<ResourceSummary> getUnreadableSummaries() {
      return this.unreadableSummaries;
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

      List  summaries = this.unreadableSummaries;
      if(summaries != null) {
         summariesHash = summaries.hashCode();
      }

      return providerHash * 31 + summariesHash;
   }

   @Override
   public String toString() {
      return "UnreadableProviderRecordSummaries(provider=" + this.provider + ", unreadableSummaries=" + this.unreadableSummaries + ")";
   }

   private final DataProvider provider;
   private final List<ResourceSummary> unreadableSummaries;
}
