/*
 * Room converter for identifiers of AuthorizationResponseCode, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode

class AuthorizationResponseCodeIdentifierConverter: IdentifierConverter<AuthorizationResponseCode>()
