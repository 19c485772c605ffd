/*
 * Wraps a ContextLifecycleHandler behind a single start call. start checks that the context is
 * non-null and then has the handler cancel all notifications for that context.
 */
package org.bralaren.android.phr.notifications;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.service.ContextLifecycleHandler;

public final class NotificationStarter {
    private final ContextLifecycleHandler notificationService;

    public NotificationStarter(ContextLifecycleHandler notificationService) {
        Intrinsics.checkNotNullParameter(notificationService, "notificationService");
        this.notificationService = notificationService;
    }

    public final void start(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.notificationService.cancelAll(context);
    }
}
