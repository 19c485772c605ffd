/*
 * Wraps a Kotlin no-argument function as a navigate-up listener; each onNavigateUp call invokes it
 * once and unboxes its Boolean.
 */
package org.bralaren.android.phr;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NavigateUpFromLambda implements AppBarConfiguration.OnNavigateUpListener {

    private final Function0 action;

    public NavigateUpFromLambda(Function0 action) {
        this.action = action;
    }

    @Override
    public final boolean onNavigateUp() {
        // A null or non-Boolean return throws rather than yielding false.
        Object invoke = this.action.invoke();
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
        return ((Boolean) invoke).booleanValue();
    }
}
