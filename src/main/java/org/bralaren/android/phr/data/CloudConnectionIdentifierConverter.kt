/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to CloudConnection.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection

class CloudConnectionIdentifierConverter : IdentifierConverter<CloudConnection>()
