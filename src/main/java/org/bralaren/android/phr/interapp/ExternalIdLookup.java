package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that looks up a string value for an external ID through the interapp
    repository.
 */
public final class ExternalIdLookup {
    private final InterappRepository repository;
    public ExternalIdLookup(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Returns the found string, or the coroutine suspended marker when the repository will resume
     * the continuation later.
     */
    public final Object findByExternalId(String externalId, Continuation<? super String> continuation) {
        return repository.exchangeToken(externalId, continuation);
    }
}
