package org.bralaren.android.phr.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point to Glide that hands out AppRequestManagers, in the form Glide's annotation
 * processor generates for an app GlideModule.
 */
public final class GlideApp {
  private GlideApp() {
  }

  @NonNull
  public static AppRequestManager with(@NonNull Context context) {
    return (AppRequestManager) Glide.with(context);
  }
}
