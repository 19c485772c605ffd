/*
 * On each view creation the fragment inflates its layout, starts the FHIRSourceDataViewModel with
 * the identifier and flag from the subclass, and binds the view model's source-data LiveData to
 * the layout's text view. The observer is tied to the view lifecycle, and onDestroyView calls
 * clearSubscriptions after the base teardown.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.bralaren.android.phr.R;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.ui.util.ViewModelFactories;

/**
 * Base screen that shows a record's FHIR source data as text. Subclasses supply the record
 * identifier and the readability flag.
 */
public abstract class ResourceDetailFragment extends Fragment {
   /**
    * Resolved on the first getValue, not at construction. The store comes from this fragment, so
    * the view model lives as long as this fragment's ViewModelStore, and creation uses the default
    * extras with the factory from ViewModelFactories.
    */
   private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(FHIRSourceDataViewModel.class), (Function0)(new ViewModelStoreProvider((Function0)(new FragmentOwnerProvider(this)))), (Function0)(new Function0() {
      public final CreationExtras invoke() {
         return ResourceDetailFragment.this.getDefaultViewModelCreationExtras();
      }
   }), (Function0)(new Function0() {
      public final ViewModelProvider.Factory invoke() {
         return ViewModelFactories.INSTANCE.create(ResourceDetailFragment.this);
      }
   }));

   private final FHIRSourceDataViewModel getViewModel() {
      return (FHIRSourceDataViewModel)this.viewModelLazy.getValue();
   }

   public abstract Identifier<EncryptedFHIRRRecord> getRecordIdentifier();

   public abstract boolean isUnreadable();

   /**
    * Subclasses that hold subscriptions override this to clear them; the base holds none.
    */
   public void clearSubscriptions() {
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(R.layout.fhirsource_data_fragment, container, false);
      // start runs again every time the view is recreated, with whatever the abstract getters
      // return at that moment.
      this.getViewModel().start(this.getRecordIdentifier(), this.isUnreadable());
      View textViewView = view.findViewById(R.id.text_view);
      Intrinsics.checkNotNullExpressionValue(textViewView, "view.findViewById(R.id.text_view)");
      TextView textView = (TextView)textViewView;
      // Observing with the view lifecycle owner removes the observer when the view is destroyed,
      // so no update reaches a discarded TextView.
      this.getViewModel().getSourceData().observe(this.getViewLifecycleOwner(), (Observer)(new TextViewObserver(textView)));
      return view;
   }

   public void onDestroyView() {
      super.onDestroyView();
      this.clearSubscriptions();
   }
}
