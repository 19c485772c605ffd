/*
 * Gets Glide's request manager for a context, cast to AppRequestManager for its typed builders.
 */
package org.bralaren.android.phr.util;

import android.content.Context;

import androidx.annotation.NonNull;

public final class GlideUtilsKt {
    @NonNull
    public static AppRequestManager getGlideManager(@NonNull Context context) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }
}
