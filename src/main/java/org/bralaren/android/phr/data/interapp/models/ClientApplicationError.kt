/*
 * Sealed exception family for client application failures; its one subtype reports an icon
 * serialization failure.
 */
package org.bralaren.android.phr.data.interapp.models

sealed class ClientApplicationError(message: String): Exception(message) {

    class IconSerializationError(s: String): ClientApplicationError(s)
}
