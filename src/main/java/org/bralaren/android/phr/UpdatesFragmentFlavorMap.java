/*
 * Gives each UpdatesFragmentFlavor a fixed case number for switches, whatever the constants' order
 * in the enum; the array is sized by values().length, so every ordinal is a valid index.
 */
package org.bralaren.android.phr;

import org.bralaren.android.phr.ui.updates.UpdatesFragmentFlavor;

public final class UpdatesFragmentFlavorMap {
    // Maps each flavor's ordinal to its switch case number
    public static final int[] $SwitchMap$org$bralaren$android$phr$ui$updates$UpdatesFragmentFlavor = new int[UpdatesFragmentFlavor.values().length];

    static {
        // MAIN gets 1, PROVIDER_UPDATES gets 2 and ALL_UPDATES gets 3; any other constant stays 0.
        $SwitchMap$org$bralaren$android$phr$ui$updates$UpdatesFragmentFlavor[UpdatesFragmentFlavor.MAIN.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$ui$updates$UpdatesFragmentFlavor[UpdatesFragmentFlavor.PROVIDER_UPDATES.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$ui$updates$UpdatesFragmentFlavor[UpdatesFragmentFlavor.ALL_UPDATES.ordinal()] = 3;
    }
}
