/*
 * Operations that each take a Context: create a channel, cancel all, and show a records-available
 * notification.
 */
package org.bralaren.android.phr.service;

import android.content.Context;

public interface ContextLifecycleHandler {
    void createChannel(Context context);
    void cancelAll(Context context);
    void showRecordsAvailableNotification(Context context);

}
