/*
 * Contract shared by the version-specific validators: isSupported says whether a validator handles
 * a provider, and validate returns the problems found in a resource for a record type.
 */
package org.bralaren.android.phr.data.fhir.datastore.resourcevalidator

import app.validation.ValidationError
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider

interface HAPIFHIRResourceValidator {
    fun isSupported(dataProvider: DataProvider) : Boolean

    fun validate(resource: IBaseResource, recordType: FHIRRecordType, allowFragmentIds: Boolean) : List<ValidationError>
}
