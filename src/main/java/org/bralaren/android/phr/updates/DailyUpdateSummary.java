/*
 * Immutable value object grouping a LocalDate with a list of per-provider sync summaries and a
 * list of app id strings. Equality, hashing and printing use all three fields. copy and
 * copyDefault build altered copies rather than changing an instance in place.
 */
package org.bralaren.android.phr.updates;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DailyUpdateSummary {
  private final org.threeten.bp.LocalDate date;
  private final List<DataProviderSyncSummary> dataProviderSyncSummaries;
  private final List<String> dataQueryingAppIds;

  /**
   * copy reruns the constructor's null checks, so a null argument fails here too.
   */
  public final DailyUpdateSummary copy(org.threeten.bp.LocalDate date, List<DataProviderSyncSummary> dataProviderSyncSummaries, List<String> dataQueryingAppIds) {
    Intrinsics.checkParameterIsNotNull(date, "date");
    Intrinsics.checkParameterIsNotNull(dataProviderSyncSummaries, "dataProviderSyncSummaries");
    Intrinsics.checkParameterIsNotNull(dataQueryingAppIds, "dataQueryingAppIds");
    return new DailyUpdateSummary(date, dataProviderSyncSummaries, dataQueryingAppIds);
  }

  // Copies the summary, taking the current value for each field whose bit is set in the mask
  public static DailyUpdateSummary copyDefault(DailyUpdateSummary summary, org.threeten.bp.LocalDate date, List dataProviderSyncSummaries, List dataQueryingAppIds, int mask, Object marker) {
    // Example: mask 5 (bits 1 and 4) keeps the date and app ids from summary and takes the passed
    // provider-summary list; mask 0 uses all three arguments as given.
    if ((mask & 1) != 0) {
      date = summary.date;
    }

    if ((mask & 2) != 0) {
      dataProviderSyncSummaries = summary.dataProviderSyncSummaries;
    }

    if ((mask & 4) != 0) {
      dataQueryingAppIds = summary.dataQueryingAppIds;
    }

    return summary.copy(date, dataProviderSyncSummaries, dataQueryingAppIds);
  }

  @Override
  public String toString() {
    return "DailyUpdateSummary(date=" + this.date + ", dataProviderSyncSummaries=" + this.dataProviderSyncSummaries + ", dataQueryingAppIds=" + this.dataQueryingAppIds + ")";
  }

  @Override
  public int hashCode() {
    org.threeten.bp.LocalDate date = this.date;
    // Fields are folded as (h(date) * 31 + h(summaries)) * 31 + h(appIds), and lists hash by their
    // elements, so two summaries with equal contents hash alike.
    int result = (date != null ? date.hashCode() : 0) * 31;
    List<DataProviderSyncSummary> summaries = this.dataProviderSyncSummaries;
    result = (result + (summaries != null ? summaries.hashCode() : 0)) * 31;
    List<String> appIds = this.dataQueryingAppIds;
    return result + (appIds != null ? appIds.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    // The same instance short-circuits to true; otherwise all three fields must be equal under
    // null-safe equals, and the lists compare element by element in order.
    if (this != other) {
      if (other instanceof DailyUpdateSummary) {
        DailyUpdateSummary that = (DailyUpdateSummary)other;
        if (Intrinsics.areEqual(this.date, that.date) && Intrinsics.areEqual(this.dataProviderSyncSummaries, that.dataProviderSyncSummaries) && Intrinsics.areEqual(this.dataQueryingAppIds, that.dataQueryingAppIds)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  /**
   * Null is rejected for every argument. The lists are stored by reference, so later changes to a
   * passed list show up in equals, hashCode and toString.
   */
  public DailyUpdateSummary(org.threeten.bp.LocalDate date, List<DataProviderSyncSummary> dataProviderSyncSummaries, List<String> dataQueryingAppIds) {
    Intrinsics.checkParameterIsNotNull(date, "date");
    Intrinsics.checkParameterIsNotNull(dataProviderSyncSummaries, "dataProviderSyncSummaries");
    Intrinsics.checkParameterIsNotNull(dataQueryingAppIds, "dataQueryingAppIds");
    this.date = date;
    this.dataProviderSyncSummaries = dataProviderSyncSummaries;
    this.dataQueryingAppIds = dataQueryingAppIds;
  }

  public final org.threeten.bp.LocalDate getDate() {
    return this.date;
  }

  public final List<DataProviderSyncSummary> getDataProviderSyncSummaries() {
    return this.dataProviderSyncSummaries;
  }

  public final List<String> getDataQueryingAppIds() {
    return this.dataQueryingAppIds;
  }
}
