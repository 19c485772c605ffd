/*
 * Resets inter-app state by clearing the interapp repository's cache, synchronously and without a
 * return value. Any further effect depends on the repository.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class InterappResetter {
    private final InterappRepository interappRepository;

    public InterappResetter(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public void resetInterapp() {
        this.interappRepository.resetCache();
    }
}
