/*
 * Reports whether inter-app sharing counts as active, which here means the interapp repository
 * says it is registered. The check is synchronous.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class InterappActiveChecker {
    private final InterappRepository interappRepository;

    public InterappActiveChecker(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public boolean isInterappActive() {
        return this.interappRepository.isRegistered();
    }
}
