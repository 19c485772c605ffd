/*
 * Maps DataQuery.Version ordinals to small case numbers for use in a switch.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.common.interapp.dataquery.request.DataQuery;

/*
    Table from DataQuery.Version ordinals to switch case indices.
 */
public final class DataQueryVersionSwitchMap {
    /**
     * Sized from values(), so every version has a slot; only v1 is set to 1 and any other version
     * reads as 0.
     */
    public static final int[] $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Version = new int[DataQuery.Version.values().length];

    static {
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Version[DataQuery.Version.v1.ordinal()] = 1;
    }
}
