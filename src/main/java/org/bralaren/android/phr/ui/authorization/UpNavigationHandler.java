/*
 * Adapts a no-argument function into the up-navigation listener that AppBarConfiguration accepts,
 * reporting the function's result as whether up navigation happened.
 */
package org.bralaren.android.phr.ui.authorization;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UpNavigationHandler implements AppBarConfiguration.OnNavigateUpListener {

    private final Function0 navigateUpAction;

    /**
     * The function must return a non-null Boolean: null fails the check and any other type fails
     * the cast.
     */
    public final boolean onNavigateUp() {
        Object result = this.navigateUpAction.invoke();
        Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
        return ((Boolean)result).booleanValue();
    }

    public UpNavigationHandler(Function0 navigateUpAction) {
        this.navigateUpAction = navigateUpAction;
    }

}
