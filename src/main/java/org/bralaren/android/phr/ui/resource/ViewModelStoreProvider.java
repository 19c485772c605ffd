package org.bralaren.android.phr.ui.resource;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Looks up the store on each invoke. The producer must return a ViewModelStoreOwner, or the cast
 * throws ClassCastException.
 */
public final class ViewModelStoreProvider extends kotlin.a0.c.l<ViewModelStore> implements kotlin.a0.b.a<ViewModelStore> {
   final kotlin.a0.b.a $ownerProducer;

   public ViewModelStoreProvider(kotlin.a0.b.a $ownerProducer) {
      super(0);
      this.$ownerProducer = $ownerProducer;
   }

   @Override
   public final ViewModelStore invoke() {
      ViewModelStore viewModelStore = ((ViewModelStoreOwner)this.$ownerProducer.invoke()).getViewModelStore();
      kotlin.a0.c.k.b(viewModelStore, "ownerProducer().viewModelStore");
      return viewModelStore;
   }
}
