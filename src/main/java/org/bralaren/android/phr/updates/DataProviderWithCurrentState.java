/*
 * Immutable snapshot combining a data provider, its auth log, a last data-sync identifier, an
 * isRefreshing flag and a nextRefreshPossibleAt Date. Only the sync identifier may be null, so
 * code reading it must handle a provider with none. All five fields take part in equals, hashCode
 * and toString.
 */
package org.bralaren.android.phr.updates;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;

public final class DataProviderWithCurrentState {
  private final DataProvider dataProvider;
  private final ProviderAuthLog authLog;
  private final DataSyncEventIdentifier lastDataSyncEventIdentifier;
  private final boolean isRefreshing;
  private final Date nextRefreshPossibleAt;

  @Override
  public String toString() {
    return "DataProviderWithCurrentState(dataProvider=" + this.dataProvider + ", authLog=" + this.authLog + ", lastDataSyncEventIdentifier=" + this.lastDataSyncEventIdentifier + ", isRefreshing=" + this.isRefreshing + ", nextRefreshPossibleAt=" + this.nextRefreshPossibleAt + ")";
  }

  @Override
  public int hashCode() {
    DataProvider provider = this.dataProvider;
    int result = (provider != null ? provider.hashCode() : 0) * 31;
    ProviderAuthLog log = this.authLog;
    result = (result + (log != null ? log.hashCode() : 0)) * 31;
    DataSyncEventIdentifier identifier = this.lastDataSyncEventIdentifier;
    result = (result + (identifier != null ? identifier.hashCode() : 0)) * 31;
    // The boolean contributes 1 for true and 0 for false; because one more multiply by 31 follows,
    // toggling only isRefreshing shifts the hash by exactly 31.
    int refreshingHash = this.isRefreshing ? 1 : 0;

    result = (result + refreshingHash) * 31;
    Date nextRefresh = this.nextRefreshPossibleAt;
    return result + (nextRefresh != null ? nextRefresh.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof DataProviderWithCurrentState) {
        DataProviderWithCurrentState that = (DataProviderWithCurrentState)other;
        // Fields are compared in declaration order, and the chain stops at the first mismatch. The
        // boolean uses == and the rest use null-safe equals, so two states that both have a null
        // last-sync identifier still compare equal.
        if (Intrinsics.areEqual(this.dataProvider, that.dataProvider) && Intrinsics.areEqual(this.authLog, that.authLog) && Intrinsics.areEqual(this.lastDataSyncEventIdentifier, that.lastDataSyncEventIdentifier) && this.isRefreshing == that.isRefreshing && Intrinsics.areEqual(this.nextRefreshPossibleAt, that.nextRefreshPossibleAt)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * dataProvider, authLog and nextRefreshPossibleAt must be non-null, while
   * lastDataSyncEventIdentifier is not checked. The mutable Date is stored by reference, so
   * changing it afterwards alters this object's equality and hash.
   */
  public DataProviderWithCurrentState(DataProvider dataProvider, ProviderAuthLog authLog, DataSyncEventIdentifier lastDataSyncEventIdentifier, boolean isRefreshing, Date nextRefreshPossibleAt) {
    Intrinsics.checkParameterIsNotNull(dataProvider, "dataProvider");
    Intrinsics.checkParameterIsNotNull(authLog, "authLog");
    Intrinsics.checkParameterIsNotNull(nextRefreshPossibleAt, "nextRefreshPossibleAt");
    this.dataProvider = dataProvider;
    this.authLog = authLog;
    this.lastDataSyncEventIdentifier = lastDataSyncEventIdentifier;
    this.isRefreshing = isRefreshing;
    this.nextRefreshPossibleAt = nextRefreshPossibleAt;
  }

  public final ProviderAuthLog getAuthLog() {
    return this.authLog;
  }

  public final DataProvider getDataProvider() {
    return this.dataProvider;
  }

  public final DataSyncEventIdentifier getLastDataSyncEventIdentifier() {
    return this.lastDataSyncEventIdentifier;
  }

  /**
   * Returns the stored Date itself, so a caller that changes it also changes this snapshot.
   */
  public final Date getNextRefreshPossibleAt() {
    return this.nextRefreshPossibleAt;
  }

  public final boolean isRefreshing() {
    return this.isRefreshing;
  }
}
