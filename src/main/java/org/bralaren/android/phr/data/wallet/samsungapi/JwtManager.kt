/*
 * Singleton object that holds only one private string constant, numericCode.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

object JwtManager {

    private val numericCode: String = "YOUR_PARTNER_ID"

    /** The partner id that the card data token's header names. */
    internal val partnerId: String get() = numericCode
}
