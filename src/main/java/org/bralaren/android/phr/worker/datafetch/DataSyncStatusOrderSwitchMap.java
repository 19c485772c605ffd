/*
 * Each table is indexed by a DataSyncStatus.Status ordinal and holds a case number. A switch reads
 * table[status.ordinal()] and branches on that number, so its labels do not depend on the enum's
 * declaration order. Both tables are filled once, in the static initializer, when the class is
 * first used.
 */
package org.bralaren.android.phr.worker.datafetch;

import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

// Ordinal-to-case tables for two switches over DataSyncStatus.Status.
public final class DataSyncStatusOrderSwitchMap {
  /**
   * The array is sized to the enum, so every constant has a slot. A slot left unassigned stays 0,
   * matches no case and goes to the default branch. The seven named constants get 1 to 7, in order
   * from INITIALIZED to COMPLETED.
   */
  public static final int[] $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status = new int[DataSyncStatus.Status.values().length];
  /**
   * The second table is created inside the static block. It numbers the same constants in a
   * different order.
   */
  public static final int[] $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$;

  static {
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INITIALIZED.ordinal()] = 1;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.FETCHING.ordinal()] = 2;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.FETCH_COMPLETED.ordinal()] = 3;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INSERTING.ordinal()] = 4;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.INSERTION_COMPLETED.ordinal()] = 5;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.ERROR.ordinal()] = 6;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status[DataSyncStatus.Status.COMPLETED.ordinal()] = 7;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$ = new int[DataSyncStatus.Status.values().length];
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.INITIALIZED.ordinal()] = 1;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.FETCHING.ordinal()] = 2;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.FETCH_COMPLETED.ordinal()] = 3;
    // With this table ERROR maps to 4, while the first table maps it to 6. Each table fits only
    // the switch it was built with.
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.ERROR.ordinal()] = 4;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.COMPLETED.ordinal()] = 5;
    // Here INSERTING and INSERTION_COMPLETED come last, as 6 and 7.
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.INSERTING.ordinal()] = 6;
    $SwitchMap$org$bralaren$android$phr$data$log$datasync$DataSyncStatus$Status$[DataSyncStatus.Status.INSERTION_COMPLETED.ordinal()] = 7;
  }
  }
