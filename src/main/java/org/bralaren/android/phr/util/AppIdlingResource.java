package org.bralaren.android.phr.util;

import androidx.test.espresso.IdlingResource;
import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * Counting idling resource behind GlobalIdlingRegistry: busy while increments outnumber
 * decrements, so Espresso tests can register it and wait for the app's work to settle.
 */
public final class AppIdlingResource implements IdlingResource {
    private final CountingIdlingResource counter;

    public AppIdlingResource(String name) {
        this.counter = new CountingIdlingResource(name);
    }

    @Override
    public String getName() {
        return counter.getName();
    }

    @Override
    public boolean isIdleNow() {
        return counter.isIdleNow();
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        counter.registerIdleTransitionCallback(callback);
    }

    public void increment() {
        counter.increment();
    }

    public void decrement() {
        counter.decrement();
    }
}
