package org.bralaren.android.phr.ui.resource;

// Ordinal lookup table for switches over ResourceDetailItems.ItemType.
public final class FragmentTypeSwitchMap {
   /**
    * Indexed by ordinal, it holds case labels 1 to 4. A constant added to ItemType keeps 0 here
    * and goes to the switch's default branch.
    */
   public static final int[] $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType = new int[ResourceDetailItems.ItemType.values().length];

   static {
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailItems.ItemType.IconAndTypeTitle.ordinal()] = 1;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailItems.ItemType.ResourceDetailItem.ordinal()] = 2;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailItems.ItemType.FHIRSourceData.ordinal()] = 3;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailItems.ItemType.SectionTitle.ordinal()] = 4;
   }
}
