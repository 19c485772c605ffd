/*
 * A function object that applies the slide animations from DetailSlideAnim to a NavOptionsBuilder.
 * invoke casts its argument to NavOptionsBuilder, applies them and returns Unit. The one shared
 * instance holds no state.
 */
package org.bralaren.android.phr.ui.provider;

import androidx.navigation.NavOptionsBuilder;

final class DetailNavOptions extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public static final DetailNavOptions instance = new DetailNavOptions();

    DetailNavOptions() {
        super(1);
    }

    public final void applyOptions(NavOptionsBuilder builder) {
        builder.anim(DetailSlideAnim.instance);
    }

    public Object invoke(Object value) {
        this.applyOptions((NavOptionsBuilder) value);
        return kotlin.Unit.INSTANCE;
    }
}
