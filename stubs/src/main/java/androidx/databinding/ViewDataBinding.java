/*
 * Stand-in for androidx.databinding's ViewDataBinding (databinding-runtime, not served by the
 * registries this build reaches): the base class of generated layout bindings, holding the
 * binding's root view.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
	private final View root;

	protected ViewDataBinding(View root) {
		this.root = root;
	}

	public View getRoot() {
		return root;
	}
}
