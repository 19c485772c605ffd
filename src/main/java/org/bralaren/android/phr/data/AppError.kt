package org.bralaren.android.phr.data

/**
 * Errors the app's own lookups raise.
 */
sealed class AppError(message: String) : Exception(message) {
    class NotFound(what: String) : AppError("Not found: $what")
}
