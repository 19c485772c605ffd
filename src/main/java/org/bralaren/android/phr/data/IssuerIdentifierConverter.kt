/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to Issuer.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.dataprovider.Issuer

class IssuerIdentifierConverter : IdentifierConverter<Issuer>()
