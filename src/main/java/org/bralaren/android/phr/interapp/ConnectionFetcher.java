/*
 * Reads connections from an InterappRepository in four ways: all connections, those of one user,
 * one connection by ID, and one connection together with its notification subscriptions. Each
 * method is a single delegating call that passes its Continuation on, so what it returns is the
 * repository's result or the COROUTINE_SUSPENDED marker.
 */
package org.bralaren.android.phr.interapp;

import java.util.List;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;
import org.bralaren.android.phr.data.user.User;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that fetches connections.
 */
public final class ConnectionFetcher {
    private final InterappRepository repository;
    public ConnectionFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Takes no filter; the list covers whatever the repository's getAllConnections yields.
     */
    public final Object fetchAllConnections(Continuation<? super List<Connection>> continuation) {
        return repository.getAllConnections(continuation);
    }

    public final Object fetchConnectionsForUser(Identifier<User> userId, Continuation<? super List<Connection>> continuation) {
        return repository.getConnectionsForUser(userId, continuation);
    }

    /**
     * Returns the connection bundled with its notification subscriptions instead of a bare
     * Connection.
     */
    public final Object fetchConnectionWithSubscriptions(Identifier<Connection> connection, Continuation<? super ConnectionWithNotificationSubscriptions> continuation) {
        return repository.getConnectionWithSubscriptions(connection, continuation);
    }

    public final Object fetchConnection(
        Identifier<Connection> connectionId,
        Continuation<? super Connection> continuation
    ) {
        return repository.getConnection(connectionId, continuation);
    }
}
