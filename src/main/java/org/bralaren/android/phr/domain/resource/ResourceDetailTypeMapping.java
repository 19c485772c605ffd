/*
 * Maps ResourceDetailType ordinals to switch case numbers: READABLE to 1, UNREADABLE to 2, and any
 * other constant to the default 0.
 */
package org.bralaren.android.phr.domain.resource;

import org.bralaren.android.phr.ui.resource.ResourceDetailType;

// Ordinal lookup table used by switches over ResourceDetailType.
public final class ResourceDetailTypeMapping {
    /**
     * The table is sized from values(), so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType = new int[ResourceDetailType.values().length];

    static {
        $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType[ResourceDetailType.READABLE.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType[ResourceDetailType.UNREADABLE.ordinal()] = 2;
    }
}
