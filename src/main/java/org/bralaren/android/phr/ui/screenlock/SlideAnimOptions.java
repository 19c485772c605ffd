/*
 * A single-instance function object for a NavOptionsBuilder. It attaches SlideAnimBuilder's slide
 * animations and sets no other option, so it can serve as the block for building NavOptions.
 */
package org.bralaren.android.phr.ui.screenlock;

import androidx.navigation.NavOptionsBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SlideAnimOptions extends Lambda implements Function1 {
    public static final SlideAnimOptions INSTANCE = new SlideAnimOptions();

    public final void configure(NavOptionsBuilder receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        receiver.anim(SlideAnimBuilder.INSTANCE);
    }

    SlideAnimOptions() {
        super(1);
    }

    @Override
    public Object invoke(Object receiver) {
        // Unchecked cast: invoke must receive a NavOptionsBuilder or it throws a
        // ClassCastException.
        configure((NavOptionsBuilder) receiver);
        return Unit.INSTANCE;
    }

}
