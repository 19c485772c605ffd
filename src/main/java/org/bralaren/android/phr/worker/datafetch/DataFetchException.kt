package org.bralaren.android.phr.worker.datafetch

/** Why fetched data could not be stored. */
sealed class DataFetchException(message: String) : Exception(message) {
    /** No synchronized clock time to date the data with. */
    object TimeUnavailable : DataFetchException("Synchronized time is unavailable")
}
