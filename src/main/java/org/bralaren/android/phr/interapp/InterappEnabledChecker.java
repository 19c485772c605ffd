/*
 * Reports whether inter-app sharing is enabled by returning the interapp repository's
 * debug-enabled flag, so the answer follows that flag alone.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class InterappEnabledChecker {
    private final InterappRepository interappRepository;

    public InterappEnabledChecker(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public boolean isInterappEnabled() {
        return this.interappRepository.isDebugEnabled();
    }
}
