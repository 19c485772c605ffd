/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to the
 * SingleAuthorizationLaunchRequest type.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest

class SingleAuthorizationLaunchRequestIdentifierConverter : IdentifierConverter<SingleAuthorizationLaunchRequest>()
