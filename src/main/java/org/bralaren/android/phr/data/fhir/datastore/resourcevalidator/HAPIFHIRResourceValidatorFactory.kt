/*
 * Picks the first validator in the given list whose isSupported accepts the provider, so list
 * order decides ties; if none accepts, or the list is empty, it throws.
 */
package org.bralaren.android.phr.data.fhir.datastore.resourcevalidator

import org.bralaren.android.phr.data.dataprovider.DataProvider

class HAPIFHIRResourceValidatorFactory(private val validators: List<HAPIFHIRResourceValidator>) {

    fun getValidator(dataProvider: DataProvider) : HAPIFHIRResourceValidator =
            validators.firstOrNull {
                it.isSupported(dataProvider)
            } ?: throw Exception("Data Provider not supported")
}
