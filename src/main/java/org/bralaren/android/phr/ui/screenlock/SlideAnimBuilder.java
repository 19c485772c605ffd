/*
 * A stateless function object with a single instance. Given an AnimBuilder, it sets slide
 * animations for the enter, exit, pop-enter and pop-exit transitions. SlideAnimOptions passes it
 * to NavOptionsBuilder.anim.
 */
package org.bralaren.android.phr.ui.screenlock;

import androidx.navigation.AnimBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.bralaren.android.phr.R;

final class SlideAnimBuilder extends Lambda implements Function1 {
    public static final SlideAnimBuilder INSTANCE = new SlideAnimBuilder();

    public final void configure(AnimBuilder receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        receiver.setEnter(R.anim.slide_in_right);
        receiver.setExit(R.anim.slide_out_left);
        receiver.setPopEnter(R.anim.slide_in_left);
        receiver.setPopExit(R.anim.slide_out_right);
    }

    SlideAnimBuilder() {
        // Declares arity 1: the function takes one argument, the AnimBuilder receiver.
        super(1);
    }

    @Override
    public Object invoke(Object receiver) {
        // Any receiver that is not an AnimBuilder fails this cast with a ClassCastException.
        configure((AnimBuilder) receiver);
        return Unit.INSTANCE;
    }

}
