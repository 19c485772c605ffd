package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

/*
    Instantiable class that accepts an interapp repository but does not keep it.
 */
public final class InterappRepositoryChecker {
    /**
     * The argument is ignored; instances hold no state and do nothing.
     */
    public InterappRepositoryChecker(InterappRepository interappRepository) {

    }
}
