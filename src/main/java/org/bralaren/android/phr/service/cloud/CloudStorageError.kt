/*
 * Nests two exception data classes in a sealed class. They extend Exception, not
 * CloudStorageError.
 */
package org.bralaren.android.phr.service.cloud

sealed class CloudStorageError {
    data class IllegalResourceType(
        val msg: String,
        val throwable: Throwable? = null
    ): Exception(msg, throwable)

    data class UnrecognizedAPIResponse(
        var msg: String,
        var throwable: Throwable?
    ): Exception()


}
