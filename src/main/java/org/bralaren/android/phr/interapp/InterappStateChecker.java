package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

/*
    Instantiable class that defines the methods for checking interapp state.
 */
public final class InterappStateChecker {
    private final InterappRepository repository;
    public InterappStateChecker(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Answers synchronously, with no continuation; the value comes straight from the repository on
     * every call.
     */
    public final boolean isAvailable() {
        return repository.isConnected();
    }
}
