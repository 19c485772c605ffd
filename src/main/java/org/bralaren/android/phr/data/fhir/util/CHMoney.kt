/*
 * Holds a decimal amount with a currency code, formats it for a locale, and treats amounts that
 * differ only in scale as equal. equals and hashCode are kept consistent with each other.
 */
package org.bralaren.android.phr.data.fhir.util

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

import timber.log.Timber

data class CHMoney(val superUnits: BigDecimal, val currencyCode: String) {
    /**
     * Builds a currency formatter for the locale and sets its currency from the code. An unknown
     * code makes Currency.getInstance throw, which is then logged.
     */
    fun format(default: String? = null, locale: Locale = Locale.getDefault()): String? {
        return try {
            NumberFormat.getCurrencyInstance(locale).apply {
                currency = Currency.getInstance(currencyCode)
            }.format(this.superUnits)
        } catch (e: Throwable) {
            Timber.e(e, "Exception formatting money amount. Superunits: ${this.superUnits.toEngineeringString()}, currencyCode: ${currencyCode}")
            // Returns the caller's default, or rethrows the original error when no default was
            // given.
            return default ?: throw e
        }
    }

    override fun equals(other: Any?): Boolean {
        return when(other) {
            is CHMoney -> { // compareTo, in case scale differs
                other.superUnits.compareTo(superUnits) == 0
                        && other.currencyCode == this.currencyCode
            }
            else -> {
                false
            }
        }
    }

    override fun hashCode(): Int {
        // stripTrailingZeros makes 1.50 and 1.5 both hash as "1.5.USD", matching equals.
        return "${superUnits.stripTrailingZeros().toPlainString()}.$currencyCode".hashCode()
    }
}
