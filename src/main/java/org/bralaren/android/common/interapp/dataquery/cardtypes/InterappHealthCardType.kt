/*
 * Maps the string identifiers used in inter-app health card requests to card types and reports
 * which ones are supported. Only SHC returns true, so SHL_PAYER and SHL_IPS are recognised but
 * rejected.
 */
package org.bralaren.android.common.interapp.dataquery.cardtypes

import timber.log.Timber

enum class InterappHealthCardType(val id: String) {
    SHC("https://smarthealth.cards#health-card"),
    SHL_PAYER("ch:shl:payer"),
    SHL_IPS("ch:shl:ips"),
    ;

    companion object {

        fun isSupportedString(string: String): Boolean {
            // An unknown string gives false rather than an exception, because fromString returns
            // null for it, e.g. "ch:shl:other".
            val input = fromString(string) ?: return false
            return isSupportedType(input)
        }

        fun isSupportedType(interappHealthCardType: InterappHealthCardType) : Boolean {
            // The when covers every constant without an else, so adding an enum value forces a
            // support decision here.
            return when(interappHealthCardType) {
                SHC -> true
                SHL_PAYER -> false
                SHL_IPS -> false
            }
        }

        fun fromString(string:String) : InterappHealthCardType? {
            val item = when(string) {
                SHC.id -> SHC
                SHL_PAYER.id -> SHL_PAYER
                SHL_IPS.id -> SHL_IPS
                else -> {
                    Timber.d("InterappHealthCardType fromString() MISS, investigate likely type mismatch $string")
                    null
                }
            }
            return item
        }
    }
}
