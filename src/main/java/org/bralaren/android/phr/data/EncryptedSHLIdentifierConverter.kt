/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to EncryptedSHL.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL

class EncryptedSHLIdentifierConverter : IdentifierConverter<EncryptedSHL>()
