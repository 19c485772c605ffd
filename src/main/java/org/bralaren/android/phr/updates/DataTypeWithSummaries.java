/*
 * Immutable value object grouping one DataTypeViewType with a list of ResourceSummary items, with
 * equality, hashing and printing based on both.
 */
package org.bralaren.android.phr.updates;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.domain.resource.ResourceSummary;
import org.bralaren.android.phr.ui.browse.DataTypeViewType;

public final class DataTypeWithSummaries {
  private final DataTypeViewType dataTypeViewType;
  private final List<ResourceSummary> summaries;

  @Override
  public String toString() {
    return "DataTypeWithSummaries(dataTypeViewType=" + this.dataTypeViewType + ", summaries=" + this.summaries + ")";
  }

  @Override
  public int hashCode() {
    DataTypeViewType viewType = this.dataTypeViewType;
    // The hash is h(viewType) * 31 + h(summaries); an enum hashes by identity, so this value can
    // differ between process runs.
    int result = (viewType != null ? viewType.hashCode() : 0) * 31;
    List<ResourceSummary> summaries = this.summaries;
    return result + (summaries != null ? summaries.hashCode() : 0);
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof DataTypeWithSummaries) {
        DataTypeWithSummaries that = (DataTypeWithSummaries)other;
        // Equal when the view types match and the summary lists hold equal items in the same
        // order.
        if (Intrinsics.areEqual(this.dataTypeViewType, that.dataTypeViewType) && Intrinsics.areEqual(this.summaries, that.summaries)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public DataTypeWithSummaries(DataTypeViewType dataTypeViewType, List<? extends ResourceSummary> summaries) {
    Intrinsics.checkParameterIsNotNull(dataTypeViewType, "dataTypeViewType");
    Intrinsics.checkParameterIsNotNull(summaries, "summaries");
    this.dataTypeViewType = dataTypeViewType;
    // The wildcard list is cast to List<ResourceSummary> without copying, so the stored list is
    // the caller's own list object.
    this.summaries = (List<ResourceSummary>) summaries;
  }

  public final DataTypeViewType getDataTypeViewType() {
    return this.dataTypeViewType;
  }

  public final List<ResourceSummary> getSummaries() {
    return this.summaries;
  }
}
