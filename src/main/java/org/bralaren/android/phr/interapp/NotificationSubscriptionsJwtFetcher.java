/*
 * Obtains a NotificationSubscriptionsJWT for one client and one connection by forwarding both to
 * the interapp repository.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.notification.NotificationSubscriptionsJWT;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class NotificationSubscriptionsJwtFetcher {
    private final InterappRepository interappRepository;

    public NotificationSubscriptionsJwtFetcher(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object fetchNotificationSubscriptionsJwt(
            String clientId,
            Identifier<Connection> connectionIdentifier,
            Continuation<? super NotificationSubscriptionsJWT> continuation
    ) {
        // The arguments go in the order received, client ID then connection identifier. The result
        // is the JWT or the suspension marker, with the JWT arriving through the continuation if
        // the call suspends.
        return this.interappRepository.createNotificationSubscriptionsJwt(
                clientId,
                connectionIdentifier,
                continuation
        );
    }
}
