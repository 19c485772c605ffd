package org.bralaren.android.phr.ui.resource;

import androidx.fragment.app.Fragment;

/**
 * Supplies the given fragment itself as the owner, which scopes the view model to that fragment.
 */
public final class FragmentOwnerProvider extends kotlin.jvm.internal.Lambda<Fragment> implements kotlin.jvm.functions.Function0<Fragment> {
   final Fragment $this_viewModels;

   public FragmentOwnerProvider(Fragment $this_viewModels) {
      super(0);
      this.$this_viewModels = $this_viewModels;
   }

   @Override
   public final Fragment invoke() {
      return this.$this_viewModels;
   }
}
