/*
 * Replaces the notification types subscribed for a connection through an InterappRepository and
 * reports completion as Unit, following Kotlin's suspend calling convention from Java.
 */
package org.bralaren.android.phr.interapp;

import java.util.Set;

import org.bralaren.android.common.interapp.notification.InterappNotificationType;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/*
    Instantiable class that defines the interface used to update notification types for an existing
    connection.
 */
public final class ConnectionNotificationUpdater {
    private final InterappRepository repository;
    public ConnectionNotificationUpdater(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    public final Object updateNotificationTypes(
            Identifier<Connection> connectionId,
            Set<? extends InterappNotificationType> notificationTypes,
            Continuation<? super Unit> continuation) {
        Object result = repository.updateNotificationSubscriptions(connectionId, notificationTypes, continuation);
        // If the repository suspended, the marker has to be returned so the caller suspends too;
        // the repository later resumes the caller's continuation itself.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            // When the repository completed at once, its return value is dropped and Unit is
            // reported instead.
            return Unit.INSTANCE;
        }
    }
}
