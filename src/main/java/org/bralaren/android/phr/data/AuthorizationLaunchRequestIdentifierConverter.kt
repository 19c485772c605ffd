/*
 * Room converter for identifiers of AuthorizationLaunchRequest, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest

class AuthorizationLaunchRequestIdentifierConverter: IdentifierConverter<AuthorizationLaunchRequest>()
