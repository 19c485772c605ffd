/*
 * Maps DataSyncStatus.Status ordinals to switch case numbers in one static table, filled the first
 * time the class is used.
 */
package org.bralaren.android.phr.worker.datafetch;

import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

// Ordinal-to-case table for switches over DataSyncStatus.Status.
public final class DataSyncStatusSwitchMap {
  /**
   * A constant not assigned below stays 0 and reaches the switch's default branch.
   */
  public static final int[] $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status = new int[DataSyncStatus.Status.values().length];

  static {
    // INSERTION_COMPLETED gets case 1 here, ahead of INITIALIZED at 2. This table matches only the
    // switch numbered this way.
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INSERTION_COMPLETED.ordinal()] = 1;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INITIALIZED.ordinal()] = 2;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.FETCHING.ordinal()] = 3;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.FETCH_COMPLETED.ordinal()] = 4;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INSERTING.ordinal()] = 5;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.ERROR.ordinal()] = 6;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.COMPLETED.ordinal()] = 7;
  }
  }
