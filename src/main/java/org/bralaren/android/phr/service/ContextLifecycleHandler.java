package org.bralaren.android.phr.service;

import android.content.Context;

/**
 * Each callback is given the Context it should act on.
 */
public interface ContextLifecycleHandler {
    void onCreate(Context context);
    void onResume(Context context);
    void onPause(Context context);

}
