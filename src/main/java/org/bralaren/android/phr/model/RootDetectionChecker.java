/*
 * Passes a root check straight through to RootDetectionRepository and returns its boolean
 * unchanged, after rejecting a null context.
 */
package org.bralaren.android.phr.model;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.rootdetection.RootDetectionRepository;

public final class RootDetectionChecker {
    private final RootDetectionRepository rootDetectionRepository;

    public final boolean isDeviceRooted(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Nothing is cached here, so every call repeats the repository check.
        return this.rootDetectionRepository.isDeviceRooted(context);
    }

    public RootDetectionChecker(RootDetectionRepository rootDetectionRepository) {
        Intrinsics.checkNotNullParameter(rootDetectionRepository, "rootDetectionRepository");
        this.rootDetectionRepository = rootDetectionRepository;
    }
}
