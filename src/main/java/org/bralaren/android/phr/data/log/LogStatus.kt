/*
 * Models a log outcome either as Success carrying identifiers or as Failure carrying a message,
 * and getStatusName returns its lowercase label.
 */
package org.bralaren.android.phr.data.log

sealed class LogStatus<T> {
    class Success<T>(val identifiers: List<T>): LogStatus<T>()
    class Failure<T>(val message: String): LogStatus<T>()

    fun getStatusName(): String {
        return when (this) {
            is Success -> "success"
            is Failure -> "failure"
        }
    }

    class UnkownStatusException(s: String) : Exception(s)

    companion object {}
}
