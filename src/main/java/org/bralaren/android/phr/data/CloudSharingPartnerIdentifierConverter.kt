/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to CloudSharingPartner.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner

class CloudSharingPartnerIdentifierConverter : IdentifierConverter<CloudSharingPartner>()
