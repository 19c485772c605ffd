/*
 * Immutable value object tying one DataProvider to a DataSyncEventIdentifier and a list of
 * RecordSyncSummary entries. DailyUpdateSummary holds a list of these. Value-based equals and
 * hashCode let two summaries with equal parts stand in for each other in comparisons and hashed
 * collections.
 */
package org.bralaren.android.phr.updates;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;

public final class DataProviderSyncSummary {
  private final DataProvider dataProvider;
  private final DataSyncEventIdentifier dataSyncEventIdentifier;
  private final List<RecordSyncSummary> recordSyncSummaries;

  @Override
  public String toString() {
    return "DataProviderSyncSummary(dataProvider=" + this.dataProvider + ", dataSyncEventIdentifier=" + this.dataSyncEventIdentifier + ", recordSyncSummaries=" + this.recordSyncSummaries + ")";
  }

  @Override
  public int hashCode() {
    DataProvider provider = this.dataProvider;
    // Combines fields as (h(provider) * 31 + h(identifier)) * 31 + h(records), with a null field
    // counting as 0; for example, hashes 2, 3 and 5 give (2*31+3)*31+5 = 2020.
    int result = (provider != null ? provider.hashCode() : 0) * 31;
    DataSyncEventIdentifier identifier = this.dataSyncEventIdentifier;
    result = (result + (identifier != null ? identifier.hashCode() : 0)) * 31;
    List<RecordSyncSummary> summaries = this.recordSyncSummaries;
    return result + (summaries != null ? summaries.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    // Identity returns true at once; otherwise the other object must be a DataProviderSyncSummary
    // and all three fields must match under null-safe equals.
    if (this != other) {
      if (other instanceof DataProviderSyncSummary) {
        DataProviderSyncSummary that = (DataProviderSyncSummary)other;
        if (Intrinsics.areEqual(this.dataProvider, that.dataProvider) && Intrinsics.areEqual(this.dataSyncEventIdentifier, that.dataSyncEventIdentifier) && Intrinsics.areEqual(this.recordSyncSummaries, that.recordSyncSummaries)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * All three arguments are required, and a null fails immediately with an exception naming the
   * parameter; the record list is kept as passed, not copied.
   */
  public DataProviderSyncSummary(DataProvider dataProvider, DataSyncEventIdentifier dataSyncEventIdentifier, List<RecordSyncSummary> recordSyncSummaries) {
    Intrinsics.checkParameterIsNotNull(dataProvider, "dataProvider");
    Intrinsics.checkParameterIsNotNull(dataSyncEventIdentifier, "dataSyncEventIdentifier");
    Intrinsics.checkParameterIsNotNull(recordSyncSummaries, "recordSyncSummaries");
    this.dataProvider = dataProvider;
    this.dataSyncEventIdentifier = dataSyncEventIdentifier;
    this.recordSyncSummaries = recordSyncSummaries;
  }

  public final DataProvider getDataProvider() {
    return this.dataProvider;
  }

  public final DataSyncEventIdentifier getDataSyncEventIdentifier() {
    return this.dataSyncEventIdentifier;
  }

  public final List<RecordSyncSummary> getRecordSyncSummaries() {
    return this.recordSyncSummaries;
  }
}
