package org.bralaren.android.phr.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Each override narrows the return type to AppRequestOptions so that chained calls keep this type.
 * The casts hold only while the superclass methods return an instance of this class. A superclass
 * method not overridden here returns its own declared type, which breaks the chain.
 */
public final class AppRequestOptions extends com.bumptech.glide.r.h implements Cloneable {
    @Override
    @NonNull
    public AppRequestOptions O() {
        // Returns this instead of super's result, so this one needs no cast.
        super.O();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions P() {
        return (AppRequestOptions) super.P();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions Q() {
        return (AppRequestOptions) super.Q();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions U(int resourceId) {
        return (AppRequestOptions) super.U(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions V(int width, int height) {
        return (AppRequestOptions) super.V(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions W(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.W(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions X(@NonNull com.bumptech.glide.g priority) {
        return (AppRequestOptions) super.X(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestOptions c0(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.c0(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions d0(@NonNull com.bumptech.glide.load.g signature) {
        return (AppRequestOptions) super.d0(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions e0(@FloatRange(from = 0.0d, to = 1.0d) float multiplier) {
        // multiplier must lie between 0.0 and 1.0, as the FloatRange annotation declares.
        return (AppRequestOptions) super.e0(multiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions f0(boolean flag) {
        return (AppRequestOptions) super.f0(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions g0(@NonNull com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestOptions) super.g0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions k0(boolean flag) {
        return (AppRequestOptions) super.k0(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions b(@NonNull com.bumptech.glide.r.a<?> options) {
        // The argument may be any options type; the result is still cast to this class.
        return (AppRequestOptions) super.b(options);
    }

    @Override
    @NonNull
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions g(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.g(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions h(@NonNull com.bumptech.glide.load.o.j strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions i(@NonNull com.bumptech.glide.load.q.d.l downsampleStrategy) {
        return (AppRequestOptions) super.i(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions k(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.k(drawable);
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
