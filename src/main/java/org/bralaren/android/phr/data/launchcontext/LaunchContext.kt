/*
 * Holds an immutable launch context with an optional provider identifier and an optional file Uri,
 * assembled through a mutable Builder.
 */
package org.bralaren.android.phr.data.launchcontext

import android.net.Uri
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

data class LaunchContext(
    val providerIdentifier: Identifier<DataProvider>?,
    val fhirBackedVCFile: Uri?
) {
    /**
     * Fields left unset stay null in the built context. The setters accept non-null values only,
     * so a value cannot be reset to null once given.
     */
    class Builder {
        private var providerIdentifier: Identifier<DataProvider>? = null
        private var fhirBackedVCFile: Uri? = null

        fun setProviderIdentifier(providerIdentifier: Identifier<DataProvider>) {
            this.providerIdentifier = providerIdentifier
        }

        fun setFhirBackedVCFile(file: Uri) {
            this.fhirBackedVCFile = file
        }

        /**
         * Each call returns a new snapshot, so later setter calls do not change contexts already
         * built.
         */
        fun build(): LaunchContext {
            return LaunchContext(providerIdentifier, fhirBackedVCFile)
        }
    }
}
