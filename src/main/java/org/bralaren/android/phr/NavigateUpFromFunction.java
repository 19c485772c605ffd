/*
 * Adapts a Kotlin no-argument function to a navigate-up listener and returns the function's result
 * as the handled flag.
 */
package org.bralaren.android.phr;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NavigateUpFromFunction implements AppBarConfiguration.OnNavigateUpListener {

    private final Function0 action;

    public NavigateUpFromFunction(Function0 action) {
        this.action = action;
    }

    @Override
    public final boolean onNavigateUp() {
        Object invoke = this.action.invoke();
        // A null result fails here with a named check, and a non-Boolean result fails at the cast
        // below.
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
        return ((Boolean) invoke).booleanValue();
    }
}
