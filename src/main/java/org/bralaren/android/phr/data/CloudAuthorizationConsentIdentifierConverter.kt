/*
 * Declares a concrete, bodiless subclass of IdentifierConverter fixed to the
 * CloudAuthorizationConsent type.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent

class CloudAuthorizationConsentIdentifierConverter : IdentifierConverter<CloudAuthorizationConsent>()
