/*
 * Pairs a HAPI FHIR resource with a provider Identifier so both travel together as one value.
 */
package org.bralaren.android.phr.data.fhir.datasource

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

data class IBaseResourceWithProviderId(
    val resource: IBaseResource,
    val providerId: Identifier<DataProvider>
)
