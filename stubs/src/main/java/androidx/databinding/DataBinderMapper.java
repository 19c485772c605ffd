/*
 * Stand-in for androidx.databinding's DataBinderMapper (databinding-runtime, not served by the
 * registries this build reaches): the base class of generated binder mappers, which map layout
 * ids and tags to bindings.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
	public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

	public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

	public abstract int getLayoutId(String tag);

	public abstract String convertBrIdToString(int id);

	/** Mappers of the modules this one depends on. */
	public List<DataBinderMapper> collectDependencies() {
		return Collections.emptyList();
	}
}
