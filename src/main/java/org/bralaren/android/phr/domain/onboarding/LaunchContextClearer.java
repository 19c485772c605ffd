/*
 * Wraps a LaunchContextRepository so callers can clear it without handling errors; the repository
 * is fixed at construction and cannot be null.
 */
package org.bralaren.android.phr.domain.onboarding;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository;

public final class LaunchContextClearer {
    private final LaunchContextRepository repository;

    public LaunchContextClearer(LaunchContextRepository launchContextRepository) {
        // Rejects null here so that clear never has to check the field.
        Intrinsics.checkNotNullParameter(launchContextRepository, "launchContextRepository");
        this.repository = launchContextRepository;
    }

    // Best effort: any failure while clearing is ignored.
    public final void clear() {
        try {
            this.repository.clear();
        } catch (Throwable unused) {
        }
    }
}
