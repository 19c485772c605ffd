package org.bralaren.android.phr;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.a0.b.a;
import kotlin.a0.c.k;

public final class NavigateUpFromFunction implements AppBarConfiguration.OnNavigateUpListener {

    private final a action;

    public NavigateUpFromFunction(a action) {
        this.action = action;
    }

    @Override
    public final boolean onNavigateUp() {
        // The action's result must be a Boolean, or the cast below throws ClassCastException.
        Object invoke = this.action.invoke();
        k.b(invoke, "invoke(...)");
        return ((Boolean) invoke).booleanValue();
    }
}
