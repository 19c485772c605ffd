package org.bralaren.android.common.interapp.notification

import android.os.Bundle
import org.bralaren.android.common.interapp.BaseResponseReceiver

/**
 * Handles the response to a [ChangeNotificationSubscriptionRequest]. The subscribed types are read
 * from the result [Bundle].
 */
class ChangeNotificationSubscriptionResponseReceiver protected constructor() :
    BaseResponseReceiver<ChangeNotificationSubscriptionResponse?>(null, null) {
    /**
     * A null bundle and a bundle without the types array both give null; an empty array gives an
     * empty set.
     */
    override fun parseResponse(bundle: Bundle?): ChangeNotificationSubscriptionResponse? =
        bundle?.let { ChangeNotificationSubscriptionResponse.fromBundle(it) }
}
