/*
 * Maps ordinals of ApplicationState, DataQuery.Action and DataQuery.QueryType to small case
 * numbers for switch statements, filled once when the class is first loaded. Each array is sized
 * by its enum's values().length and indexed by ordinal(), so every constant has a slot and any
 * constant not set below reads as the default 0.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.common.interapp.dataquery.request.DataQuery;
import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState;

/*
    Tables from enum ordinals to switch case indices for application states and data query
    actions and types.
 */
public final class InterappEnumOrdinalMap {
    /**
     * ENABLED maps to 1 and DISABLED to 2; other states stay 0.
     */
    public static final int[] $SwitchMap$org$bralaren$android$common$supportserviceclients$appattestationservice$ApplicationState = new int[ApplicationState.values().length];
    public static final int[] $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action;
    public static final int[] $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType;
    /**
     * Holds the same values as the Action table above (read 1, write 2) but is a separate array,
     * so code reading one does not see writes to the other.
     */
    public static final int[] $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action$;
    public static final int[] $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType$;

    static {
        $SwitchMap$org$bralaren$android$common$supportserviceclients$appattestationservice$ApplicationState[ApplicationState.ENABLED.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$common$supportserviceclients$appattestationservice$ApplicationState[ApplicationState.DISABLED.ordinal()] = 2;
        // Built inside the static block, so it is ready before any code can read it.
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action = new int[DataQuery.Action.values().length];
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action[DataQuery.Action.read.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action[DataQuery.Action.write.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType = new int[DataQuery.QueryType.values().length];
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType[DataQuery.QueryType.sample.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType[DataQuery.QueryType.recordUpdates.ordinal()] = 2;
        // Together with the QueryType$ table it repeats the mappings above: read 1, write 2,
        // sample 1, recordUpdates 2.
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action$ = new int[DataQuery.Action.values().length];
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action$[DataQuery.Action.read.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$Action$[DataQuery.Action.write.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType$ = new int[DataQuery.QueryType.values().length];
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType$[DataQuery.QueryType.sample.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$common$interapp$dataquery$request$DataQuery$QueryType$[DataQuery.QueryType.recordUpdates.ordinal()] = 2;
    }
}
