/*
 * Immutable pair of a DataProvider and its ProviderAuthLog. Value-based equals, hashCode and
 * toString let instances be compared or used as keys by content.
 */
package org.bralaren.android.phr.updates;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;

public final class DataProviderWithAuthLog {
  private final DataProvider dataProvider;
  private final ProviderAuthLog authLog;

  @Override
  public String toString() {
    return "DataProviderWithAuthLog(dataProvider=" + this.dataProvider + ", authLog=" + this.authLog + ")";
  }

  @Override
  public int hashCode() {
    DataProvider provider = this.dataProvider;
    // The hash is h(provider) * 31 + h(authLog); for example, hashes 4 and 7 give 131.
    int result = (provider != null ? provider.hashCode() : 0) * 31;
    ProviderAuthLog log = this.authLog;
    return result + (log != null ? log.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    // Equal when it is the same instance, or when both the provider and the auth log match under
    // null-safe equals.
    if (this != other) {
      if (other instanceof DataProviderWithAuthLog) {
        DataProviderWithAuthLog that = (DataProviderWithAuthLog)other;
        if (Intrinsics.areEqual(this.dataProvider, that.dataProvider) && Intrinsics.areEqual(this.authLog, that.authLog)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public DataProviderWithAuthLog(DataProvider dataProvider, ProviderAuthLog authLog) {
    // Both parts are mandatory, and null for either throws before any field is set.
    Intrinsics.checkParameterIsNotNull(dataProvider, "dataProvider");
    Intrinsics.checkParameterIsNotNull(authLog, "authLog");
    this.dataProvider = dataProvider;
    this.authLog = authLog;
  }

  public final ProviderAuthLog getAuthLog() {
    return this.authLog;
  }

  public final DataProvider getDataProvider() {
    return this.dataProvider;
  }
}
