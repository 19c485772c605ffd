/*
 * Declares a concrete, bodiless IdentifierConverter subclass fixed to Vaccine.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.vaccine.Vaccine

class VaccineIdentifierConverter : IdentifierConverter<Vaccine>()
