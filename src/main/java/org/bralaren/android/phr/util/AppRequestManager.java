package org.bralaren.android.phr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppRequestManager extends com.bumptech.glide.k {
    public AppRequestManager(@NonNull com.bumptech.glide.c glide, @NonNull com.bumptech.glide.o.h glideLifecycle,
            @NonNull com.bumptech.glide.o.m requestManagerTreeNode, @NonNull Context context) {
        super(glide, glideLifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected void w(@NonNull com.bumptech.glide.r.h options) {
        // super.w is only ever given AppRequestOptions. Any other options are replaced by a new
        // AppRequestOptions that is combined with them through b.
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().b(options);
        }
        super.w(options);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> AppRequestBuilder<ResourceType> e(@NonNull Class<ResourceType> resourceClass) {
        // Every builder created here is an AppRequestBuilder. The casts in g, l, loadBitmap and
        // loadString hold only if the superclass creates its builders through this method.
        return new AppRequestBuilder<>(h_3, this, resourceClass, i);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Bitmap> g() {
        return (AppRequestBuilder) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> l() {
        return (AppRequestBuilder) super.l();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        // Goes through super.q, and the cast relies on e creating the builder; a null bitmap is
        // accepted.
        return (AppRequestBuilder) super.q(bitmap);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadString(@Nullable String str) {
        // Goes through super.r, and the cast relies on e creating the builder; a null str is
        // accepted.
        return (AppRequestBuilder) super.r(str);
    }
}
