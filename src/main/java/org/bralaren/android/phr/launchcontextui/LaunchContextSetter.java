/*
 * Writes a new launch context into the shared LaunchContextRepository and logs the value at debug
 * level first. It is the write side paired with LaunchContextGetter, which reads from a repository
 * of the same type.
 */
package org.bralaren.android.phr.launchcontextui;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.launchcontext.LaunchContext;
import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository;

import timber.log.Timber;

public final class LaunchContextSetter {
    private final LaunchContextRepository repository;

    public LaunchContextSetter(LaunchContextRepository launchContextRepository) {
        Intrinsics.checkNotNullParameter(launchContextRepository, "launchContextRepository");
        this.repository = launchContextRepository;
    }

    public final void setLaunchContext(LaunchContext launchContext) {
        Intrinsics.checkNotNullParameter(launchContext, "launchContext");
        // The log line comes before the save, so it still appears if the save throws.
        Timber.d("setting launch context to " + launchContext);
        this.repository.save(launchContext);
    }
}
