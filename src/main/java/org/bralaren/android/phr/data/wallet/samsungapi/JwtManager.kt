/*
 * Singleton object that holds only one private string constant, numericCode.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

object JwtManager {

    private val numericCode: String = "YOUR_PARTNER_ID"
}
