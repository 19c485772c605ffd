/*
 * Maps exact SHL type strings to enum constants and back; toString returns the same string, and
 * unknown strings give null.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

enum class SHLType(val typeString: String) {
    IPS("IPS"),
    PAYER("PAYER"),
    ;

    override fun toString(): String = typeString

    companion object {
        fun fromTypeString(typeString: String): SHLType? {
            return values().firstOrNull { it.typeString == typeString }
        }
    }
}
