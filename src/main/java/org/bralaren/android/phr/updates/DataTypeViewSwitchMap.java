/*
 * Ordinal-indexed switch table for DataTypeViewType: AllMedicalRecords maps to case 1, and every
 * other constant keeps 0.
 */
package org.bralaren.android.phr.updates;

import org.bralaren.android.phr.ui.browse.DataTypeViewType;

public final class DataTypeViewSwitchMap {
  public static final int[] $SwitchMap$org$bralaren$android$phr$ui$browse$DataTypeViewType = new int[DataTypeViewType.values().length];

  static {
    $SwitchMap$org$bralaren$android$phr$ui$browse$DataTypeViewType[DataTypeViewType.AllMedicalRecords.ordinal()] = 1;
  }
}
