/*
 * Holds two int tables indexed by enum ordinal. They turn ResourceDetailType and ScreenLockStatus
 * values into small case numbers for switch statements.
 */
package org.bralaren.android.phr.domain.resource;

import org.bralaren.android.phr.data.screenlock.ScreenLockStatus;
import org.bralaren.android.phr.ui.resource.ResourceDetailType;

// Ordinal lookup tables used by switches over ResourceDetailType and ScreenLockStatus.
public final class ResourceDetailScreenLockMapping {
    public static final int[] $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType = new int[ResourceDetailType.values().length];
    public static final int[] $SwitchMap$org$bralaren$android$phr$data$screenlock$ScreenLockStatus;

    static {
        $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType[ResourceDetailType.READABLE.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType[ResourceDetailType.UNREADABLE.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$data$screenlock$ScreenLockStatus = new int[ScreenLockStatus.values().length];
        // Only UNLOCKED is given case 1. Every other ScreenLockStatus ordinal keeps the array
        // default of 0, which matches no numbered case.
        $SwitchMap$org$bralaren$android$phr$data$screenlock$ScreenLockStatus[ScreenLockStatus.UNLOCKED.ordinal()] = 1;
    }
}
