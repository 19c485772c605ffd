/*
 * Room converter for identifiers of AuthorizationConsent, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent

class AuthorizationConsentIdentifierConverter: IdentifierConverter<AuthorizationConsent>()
