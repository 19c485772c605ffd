/*
 * Assigns each RowViewType constant a case number from 1 to 4, keyed by its ordinal, and fills the
 * table once when the class initializes.
 */
package org.bralaren.android.phr.ui.resource;

// Ordinal lookup table for switches over ResourceDetailFragment2.RowViewType.
public final class FragmentTypeSwitchMap {
   /**
    * Sized to the enum's constant count; any constant not assigned below keeps 0, which matches
    * none of the cases 1 to 4.
    */
   public static final int[] $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType = new int[ResourceDetailFragment2.RowViewType.values().length];

   static {
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailFragment2.RowViewType.IconAndTypeTitle.ordinal()] = 1;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailFragment2.RowViewType.ResourceDetailItem.ordinal()] = 2;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailFragment2.RowViewType.FHIRSourceData.ordinal()] = 3;
      $SwitchMap$org$bralaren$android$phr$ui$resource$ResourceDetailItems$ItemType[ResourceDetailFragment2.RowViewType.SectionTitle.ordinal()] = 4;
   }
}
