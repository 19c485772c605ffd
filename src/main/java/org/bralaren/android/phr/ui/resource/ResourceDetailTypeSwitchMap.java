/*
 * Holds two tables that number ResourceDetailType's ordinals in opposite orders: the first gives
 * UNREADABLE 1 and READABLE 2, the second gives READABLE 1 and UNREADABLE 2.
 */
package org.bralaren.android.phr.ui.resource;

// Ordinal lookup tables for two switches over ResourceDetailType.
public final class ResourceDetailTypeSwitchMap {
   public static final int[] $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType = new int[ResourceDetailType.values().length];
   public static final int[] $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType$;

   static {
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType[ResourceDetailType.UNREADABLE.ordinal()] = 1;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType[ResourceDetailType.READABLE.ordinal()] = 2;
      // The second table is sized and filled after the first; any constant beyond the two assigned
      // keeps 0 in both tables.
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType$ = new int[ResourceDetailType.values().length];
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType$[ResourceDetailType.READABLE.ordinal()] = 1;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailType$[ResourceDetailType.UNREADABLE.ordinal()] = 2;
   }
}
