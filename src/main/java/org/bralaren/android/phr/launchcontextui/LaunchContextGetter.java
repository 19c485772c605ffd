/*
 * Reads the current launch context by delegating straight to the shared LaunchContextRepository.
 * It holds no state of its own, so each call returns whatever the repository holds at that moment.
 */
package org.bralaren.android.phr.launchcontextui;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.launchcontext.LaunchContext;
import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository;

public final class LaunchContextGetter {
    private final LaunchContextRepository repository;

    public LaunchContextGetter(LaunchContextRepository launchContextRepository) {
        Intrinsics.checkNotNullParameter(launchContextRepository, "launchContextRepository");
        this.repository = launchContextRepository;
    }

    public final LaunchContext getLaunchContext() {
        return this.repository.getLaunchContext();
    }
}
