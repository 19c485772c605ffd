/*
 * Creates provider sync schedulers that all use the repeat interval fixed when the factory was
 * built.
 */
package org.bralaren.android.phr.worker.providersync;

import android.app.Application;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProviderSyncSchedulerFactory {
    private final long repeatInterval;

    public ProviderSyncSchedulerFactory(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    // Uses a repeat interval of 15 when bit 0 of the mask is set
    public ProviderSyncSchedulerFactory(long repeatInterval, int mask, DefaultConstructorMarker marker) {
        // For example, the no-argument constructor passes mask 1, which gives an interval of 15
        // and ignores its 0; mask 0 keeps the given interval.
        this((mask & 1) != 0 ? 15L : repeatInterval);
    }

    public ProviderSyncSchedulerFactory() {
        this(0L, 1, null);
    }

    public final ProviderSyncScheduler createScheduler(Application application) {
        return new ProviderSyncScheduler(
            application,
            repeatInterval
        );
    }
}
