/*
 * Holds an amount and a currency code, and replaces data-class equality so that numerically equal
 * amounts in the same currency count as equal.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import java.math.BigDecimal

/**
 * Represents a currency value as an amount of super-units
 * (dollars or euros) and a currency code, like USD, EUR, etc.
 */
data class CHMoney(val superUnits: BigDecimal, val currencyCode: String) {

    // Amounts are compared by numeric value, ignoring their scale
    override fun equals(other: Any?): Boolean {
        return (other is CHMoney
                && other.superUnits.compareTo(this.superUnits) == 0
                && this.currencyCode == other.currencyCode
                )
    }

    override fun hashCode(): Int {
        // The hash must agree with equals, so the zeros are stripped first: 1.50 and 1.5 both hash
        // "1.5.USD", and 10.00 strips to 1E+1 but prints as "10".
        return "${superUnits.stripTrailingZeros().toPlainString()}.$currencyCode".hashCode()
    }
}
