/*
 * Defines a sealed exception hierarchy for SHL parsing, with InvalidSHL as its only case.
 */
package org.bralaren.commonhealth.commontrust.util

sealed class SHLParserException(message: String?, cause: Throwable? = null):Exception(message, cause) {

    class InvalidSHL(message: String?, cause: Throwable? = null): SHLParserException(message, cause)

}
