/*
 * Returns the currency code string of the assigned Money; set money before invoking.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.Money

internal class CHMoneyCurrency: () -> String? {
    lateinit var money: Money
    override operator fun invoke(): String? {
        return money.currency
    }
}
