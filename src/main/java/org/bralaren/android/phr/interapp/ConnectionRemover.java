/*
 * Deletes a connection through an InterappRepository as a suspend-style call whose completed
 * result is always reported as Unit.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/*
    Instantiable class that defines the method for removing a connection.
 */
public final class ConnectionRemover {
    private final InterappRepository repository;
    public ConnectionRemover(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    public final Object removeConnection(Connection connection, Continuation<? super Unit> continuation) {
        Object result = repository.deleteConnection(connection, continuation);
        // The COROUTINE_SUSPENDED marker is passed on unchanged so the caller suspends; any value
        // from an immediate completion is replaced by Unit.INSTANCE.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }
}
