/*
 * Holds two int tables, each indexed by a DataProviderAuthStatus ordinal, that turn a status into
 * a small case number for a switch. Both tables are sized from values().length, so any constant
 * not set in the static block maps to 0, which matches none of the case numbers 1 to 5. The two
 * tables number the same five statuses in different orders, so each one belongs to its own switch
 * and they cannot be swapped.
 */
package org.bralaren.android.phr.updates;

import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus;

// Ordinal lookup tables used when switching over DataProviderAuthStatus
public final class DataProviderAuthStatusSwitchMap {
    /**
     * First table: active 1, needsAuth 2, needsVerification 3, intentionallyDisconnected 4,
     * deleted 5.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus = new int[DataProviderAuthStatus.values().length];
    /**
     * Blank final, so it must be assigned exactly once, and the static block creates it before
     * filling it.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$;

    static {
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.active.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.needsAuth.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.needsVerification.ordinal()] = 3;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.intentionallyDisconnected.ordinal()] = 4;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.deleted.ordinal()] = 5;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$ = new int[DataProviderAuthStatus.values().length];
        // Second table order: needsAuth 1, active 2, intentionallyDisconnected 3, deleted 4,
        // needsVerification 5. For example, needsAuth reads 2 from the first table but 1 from this
        // one.
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$[DataProviderAuthStatus.needsAuth.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$[DataProviderAuthStatus.active.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$[DataProviderAuthStatus.intentionallyDisconnected.ordinal()] = 3;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$[DataProviderAuthStatus.deleted.ordinal()] = 4;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus$[DataProviderAuthStatus.needsVerification.ordinal()] = 5;
    }
}
