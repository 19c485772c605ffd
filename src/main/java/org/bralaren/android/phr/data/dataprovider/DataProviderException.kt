/*
 * Errors for provider operations, sealed so that a when over them can be exhaustive. Every
 * subclass except ConformanceStatement carries a message.
 */
package org.bralaren.android.phr.data.dataprovider

sealed class DataProviderException(s: String? = null): Exception(s) {

    class NotSupported(s: String) : DataProviderException(s)
    class NotFound(s: String) : DataProviderException(s)
    class NotAuthenticated(s: String): DataProviderException(s)
    class UnhandledError(s: String): DataProviderException(s)

    class ConformanceStatement : DataProviderException() {
        val conformanceError: Throwable? = null
    }

}
