/*
 * Defines the notification kinds and their integer codes used in bundles and JWTs; code and
 * fromCode must stay inverse.
 */
package org.bralaren.android.common.interapp.notification

enum class InterappNotificationType {
    NEW_DATA_AVAILABLE,
    CH_ACCOUNT_CREATED,
    AUTHORIZATION_FLOW_COMPLETED_WITH_RESULT;

    /**
     * Encodes the decimal code as text, e.g. CH_ACCOUNT_CREATED gives the bytes of "2";
     * ConnectedInterappNotificationJWT encrypts these bytes.
     */
    fun toBytes(): ByteArray = code.toString().toByteArray()

    val code: Int
        get() =
            when (this) {
                NEW_DATA_AVAILABLE -> 1
                CH_ACCOUNT_CREATED -> 2
                AUTHORIZATION_FLOW_COMPLETED_WITH_RESULT -> 3
            }

    companion object {
        /**
         * Returns null for any code outside 1 to 3, so callers can skip unknown values.
         */
        fun fromCode(code: Int): InterappNotificationType? =
            when (code) {
                1 -> NEW_DATA_AVAILABLE
                2 -> CH_ACCOUNT_CREATED
                3 -> AUTHORIZATION_FLOW_COMPLETED_WITH_RESULT
                else -> null
            }
    }
}
