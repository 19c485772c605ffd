/*
 * Wraps a ContextLifecycleHandler behind a single stop call, as the counterpart to
 * NotificationStarter. stop checks that the context is non-null and then has the handler show the
 * records-available notification for that context.
 */
package org.bralaren.android.phr.notifications;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.service.ContextLifecycleHandler;

public final class NotificationStopper {
    private final ContextLifecycleHandler notificationService;

    public NotificationStopper(ContextLifecycleHandler notificationService) {
        Intrinsics.checkNotNullParameter(notificationService, "notificationService");
        this.notificationService = notificationService;
    }

    public final void stop(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.notificationService.showRecordsAvailableNotification(context);
    }
}
