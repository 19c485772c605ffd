/*
 * Lifecycle states of a cloud connection, each with a fixed integer code. fromCode and getCode are
 * inverses, for example ACTIVE maps to 1 and 1 maps back to ACTIVE, and any other integer makes
 * fromCode throw IllegalArgumentException.
 */
package org.bralaren.android.phr.data.cloudsharing.models

enum class CloudConnectionState {
    NEEDS_REGISTRATION,
    ACTIVE,
    EXPIRED
    ;
    companion object {
        fun fromCode(value: Int): CloudConnectionState {
            return when (value) {
                0 -> NEEDS_REGISTRATION
                1 -> ACTIVE
                2 -> EXPIRED
                else -> throw IllegalArgumentException("Unrecognized value")
            }
        }
    }
    fun getCode(): Int {
        return when (this) {
            NEEDS_REGISTRATION -> 0
            ACTIVE -> 1
            EXPIRED -> 2
        }
    }
}
