package org.bralaren.android.phr.util;

/**
 * Provides a globally accessible idling resource that counts the app's ongoing operations.
 */
public final class GlobalIdlingRegistry {
    public static final GlobalIdlingRegistry INSTANCE = new GlobalIdlingRegistry();
    /**
     * One resource is shared by the whole process, so every caller changes the same count.
     */
    public static final AppIdlingResource idlingResource = new AppIdlingResource("GLOBAL");

    private GlobalIdlingRegistry() {
    }

    /**
     * Marks one operation as finished, unless the resource is already idle.
     */
    public final void waitForIdle() {
        // When the resource is already idle, the call is ignored. Each signalBusy should therefore
        // be matched by exactly one waitForIdle.
        if (!idlingResource.isIdleNow()) {
            idlingResource.decrement();
        }
    }

    /**
     * Marks one operation as started.
     */
    public final void signalBusy() {
        idlingResource.increment();
    }
}
