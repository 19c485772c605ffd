/*
 * Failures of a screen's navigation arguments.
 */
package org.bralaren.android.phr.ui.browse

sealed class ArgumentErrors(message: String) : IllegalArgumentException(message) {
    /** A required argument is absent or holds no usable value. */
    class MissingArgumentException(message: String) : ArgumentErrors(message)
}
