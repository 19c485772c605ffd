package org.bralaren.android.phr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Overrides narrow the return type to AppRequestBuilder so that chained calls keep this type.
 * Every cast depends on the superclass returning a builder of this class. Any method not
 * overridden here returns the superclass type.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {
    /**
     * Package-private constructor; AppRequestManager.e creates these builders, so code outside
     * this package cannot construct one directly.
     */
    AppRequestBuilder(@NonNull com.bumptech.glide.c glide, @NonNull com.bumptech.glide.k requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> l0(@Nullable com.bumptech.glide.r.g<TranscodeType> listener) {
        // Ignores super's result and returns this builder, so no cast is needed.
        super.l0(listener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> b(@NonNull com.bumptech.glide.r.a<?> options) {
        return (AppRequestBuilder) super.b(options);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> dontTransition() {
        // Not an override: it exposes super.e() under a readable name while keeping this builder's
        // return type.
        return (AppRequestBuilder) super.e();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast needs super.clone to produce an instance of this class.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> g(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder) super.g(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> h(@NonNull com.bumptech.glide.load.o.j strategy) {
        return (AppRequestBuilder) super.h(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> i(@NonNull com.bumptech.glide.load.q.d.l downsampleStrategy) {
        return (AppRequestBuilder) super.i(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> k(@Nullable Drawable drawable) {
        return (AppRequestBuilder) super.k(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> y0(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder) super.y0(bitmap);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> loadUri(@Nullable Uri uri) {
        // super.z0's result is discarded and this builder is returned, which avoids a cast. A null
        // uri is accepted, as the annotation allows.
        super.z0(uri);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> A0(@Nullable Object model) {
        // Like loadUri, this returns this builder instead of super's result.
        super.A0(model);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> B0(@Nullable String str) {
        // Returns this builder and never super's result; a null str is accepted.
        super.B0(str);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> P() {
        return (AppRequestBuilder) super.P();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> Q() {
        return (AppRequestBuilder) super.Q();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> R() {
        return (AppRequestBuilder) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> U(int resourceId) {
        return (AppRequestBuilder) super.U(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> V(int width, int height) {
        return (AppRequestBuilder) super.V(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> W(@Nullable Drawable drawable) {
        return (AppRequestBuilder) super.W(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> X(@NonNull com.bumptech.glide.g priority) {
        return (AppRequestBuilder) super.X(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestBuilder<TranscodeType> c0(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (AppRequestBuilder) super.c0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> d0(@NonNull com.bumptech.glide.load.g signature) {
        return (AppRequestBuilder) super.d0(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> e0(@FloatRange(from = 0.0d, to = 1.0d) float multiplier) {
        // multiplier must lie between 0.0 and 1.0, as the FloatRange annotation declares.
        return (AppRequestBuilder) super.e0(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> f0(boolean flag) {
        return (AppRequestBuilder) super.f0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> g0(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestBuilder) super.g0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> k0(boolean flag) {
        return (AppRequestBuilder) super.k0(flag);
    }
}
