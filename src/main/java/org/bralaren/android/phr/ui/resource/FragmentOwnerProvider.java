/*
 * Zero-argument function that returns the fragment captured at construction;
 * ResourceDetailFragment passes it to ViewModelStoreProvider as the view model owner.
 */
package org.bralaren.android.phr.ui.resource;

import androidx.fragment.app.Fragment;

public final class FragmentOwnerProvider extends kotlin.jvm.internal.Lambda<Fragment> implements kotlin.jvm.functions.Function0<Fragment> {
   final Fragment fragment;

   public FragmentOwnerProvider(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   @Override
   public final Fragment invoke() {
      return this.fragment;
   }
}
