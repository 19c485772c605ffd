/*
 * Resolves one FHIR reference to a resource while keeping the caller's tag value of type T paired
 * with the result. The code reads the id and resource type from the reference, calls
 * getResourceById with them, and throws InvalidReference when a part is missing.
 */
package org.bralaren.android.phr.data.fhir.fetch

import net.openid.appauth.AuthorizationService
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.dataprovider.DataProvider

internal suspend fun <T> DefaultFHIRFetchDataSource.fetchReferencedResource(
    reference: Pair<IBaseReference, T>,
    dataProvider: DataProvider,
    authState: AuthorizationService,
    authStateHolder: AuthStateHolder
): Pair<IBaseResource, T> {
    // If getResourceById can return null, the trailing ?: throws the same "referenceElement is
    // missing" error for that case too.
    val resource = reference.first.referenceElement?.let { idRef ->
        val id = idRef.idPart ?: throw FHIRFetchException.InvalidReference("idPart is missing")
        val resType = idRef.resourceType ?: throw FHIRFetchException.InvalidReference("resourceType")
        getResourceById(
            dataProvider,
            authState,
            authStateHolder,
            id,
            resType
        )
    } ?: throw FHIRFetchException.InvalidReference("referenceElement is missing")

    return Pair(resource, reference.second)
}
