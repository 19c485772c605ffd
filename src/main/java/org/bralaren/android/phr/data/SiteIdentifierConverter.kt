/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to Site.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.dataprovider.Site

class SiteIdentifierConverter : IdentifierConverter<Site>()
