/*
 * Builds two ordinal-indexed switch tables. FHIRRecordType maps only DiagnosticReports to 1, and
 * DataProviderAuthStatus maps its five listed constants to 1 through 5 in order, from active to
 * deleted.
 */
package org.bralaren.android.phr.updates;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus;

public final class SyncSwitchMap {
  public static final int[] $SwitchMap$org$bralaren$android$common$interapp$FHIRRecordType = new int[FHIRRecordType.values().length];
  public static final int[] $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus;

  static {
    $SwitchMap$org$bralaren$android$common$interapp$FHIRRecordType[FHIRRecordType.DiagnosticReports.ordinal()] = 1;
    // Each array is sized by values().length, so every constant's ordinal is a valid index, and
    // any constant not assigned below keeps the default 0.
    $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus = new int[DataProviderAuthStatus.values().length];
    $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.active.ordinal()] = 1;
    $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.needsVerification.ordinal()] = 2;
    $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.needsAuth.ordinal()] = 3;
    $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.intentionallyDisconnected.ordinal()] = 4;
    $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.deleted.ordinal()] = 5;
  }
}
