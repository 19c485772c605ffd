/*
 * A function object that sets the four transition animations on an AnimBuilder. Enter, exit,
 * pop-enter and pop-exit get the slide_in_right, slide_out_left, slide_in_left and slide_out_right
 * resources. invoke casts its argument to AnimBuilder and returns Unit. The stateless shared
 * instance is what AuthNavOptions hands to NavOptionsBuilder.anim.
 */
package org.bralaren.android.phr.ui.provider;

import androidx.navigation.AnimBuilder;

final class AuthSlideAnim extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public static final AuthSlideAnim instance = new AuthSlideAnim();

    AuthSlideAnim() {
        super(1);
    }

    public final void applyAnim(AnimBuilder builder) {
        builder.setEnter(org.bralaren.android.phr.R.anim.slide_in_right);
        builder.setExit(org.bralaren.android.phr.R.anim.slide_out_left);
        builder.setPopEnter(org.bralaren.android.phr.R.anim.slide_in_left);
        builder.setPopExit(org.bralaren.android.phr.R.anim.slide_out_right);
    }

    public Object invoke(Object value) {
        this.applyAnim((AnimBuilder) value);
        return kotlin.Unit.INSTANCE;
    }
}
