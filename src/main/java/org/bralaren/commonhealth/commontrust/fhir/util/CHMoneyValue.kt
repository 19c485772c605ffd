/*
 * Returns the numeric amount of the assigned Money as a BigDecimal; set money first.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import java.math.BigDecimal
import org.hl7.fhir.r4.model.Money

internal class CHMoneyValue: () -> BigDecimal? {
    lateinit var money: Money
    override operator fun invoke(): BigDecimal? {
        return money.value
    }
}
