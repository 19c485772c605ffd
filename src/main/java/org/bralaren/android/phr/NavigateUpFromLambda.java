package org.bralaren.android.phr;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.a0.b.a;
import kotlin.a0.c.k;

public final class NavigateUpFromLambda implements AppBarConfiguration.OnNavigateUpListener {

    private final a action;

    public NavigateUpFromLambda(a action) {
        this.action = action;
    }

    @Override
    public final boolean onNavigateUp() {
        // The result is cast to Boolean, so any other returned type throws ClassCastException
        // here.
        Object invoke = this.action.invoke();
        k.b(invoke, "invoke(...)");
        return ((Boolean) invoke).booleanValue();
    }
}
