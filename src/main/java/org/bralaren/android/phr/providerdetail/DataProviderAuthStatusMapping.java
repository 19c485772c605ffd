/*
 * Maps DataProviderAuthStatus ordinals to switch case numbers: 1 for needsAuth, 2 for active, 3
 * for needsVerification and 4 for deleted; any ordinal not set here keeps 0.
 */
package org.bralaren.android.phr.providerdetail;

import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus;

// Ordinal lookup table used by switches over DataProviderAuthStatus.
public final class DataProviderAuthStatusMapping {
    /**
     * The table is sized from values(), so every status ordinal is a valid index, including ones
     * that get no case number.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus = new int[DataProviderAuthStatus.values().length];

    static {
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.needsAuth.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.active.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.needsVerification.ordinal()] = 3;
        $SwitchMap$org$bralaren$android$phr$data$dataprovider$DataProviderAuthStatus[DataProviderAuthStatus.deleted.ordinal()] = 4;
    }
}
