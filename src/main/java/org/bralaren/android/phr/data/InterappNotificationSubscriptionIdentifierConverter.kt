/*
 * Room converter for identifiers of InterappNotificationSubscription, using IdentifierConverter's
 * string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription

class InterappNotificationSubscriptionIdentifierConverter: IdentifierConverter<InterappNotificationSubscription>()
