/*
 * Reads the current DataSharingMode from the interapp repository. The method takes only a
 * continuation and returns the mode or the coroutine suspension marker.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.interapp.models.DataSharingMode;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class DataSharingModeProvider {
    private final InterappRepository interappRepository;

    public DataSharingModeProvider(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object readDataSharingMode(Continuation<? super DataSharingMode> continuation) {
        return this.interappRepository.getDataSharingMode(continuation);
    }
}
