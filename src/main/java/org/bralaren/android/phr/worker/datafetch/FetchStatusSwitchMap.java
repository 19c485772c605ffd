/*
 * Two static lookup tables map enum ordinals to switch case numbers: one for DataSyncStatus.Status
 * and one for DataSyncFetchStatus.Status. Both are filled the first time the class is used.
 */
package org.bralaren.android.phr.worker.datafetch;

import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

// Ordinal-to-case tables for switches over DataSyncStatus.Status and DataSyncFetchStatus.Status.
public final class FetchStatusSwitchMap {
  /**
   * Only INITIALIZED and FETCHING get cases, 1 and 2. Every other status stays 0 and reaches the
   * default branch.
   */
  public static final int[] $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status = new int[DataSyncStatus.Status.values().length];
  public static final int[] $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncFetchStatus$Status;

  static {
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INITIALIZED.ordinal()] = 1;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.FETCHING.ordinal()] = 2;
    // This table numbers the other way round, with FETCHING 1 and INITIALIZED 2. The two tables
    // cannot be swapped.
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncFetchStatus$Status = new int[DataSyncFetchStatus.Status.values().length];
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncFetchStatus$Status[DataSyncFetchStatus.Status.FETCHING.ordinal()] = 1;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncFetchStatus$Status[DataSyncFetchStatus.Status.INITIALIZED.ordinal()] = 2;
  }
  }
