/*
 * Bundles a FHIR resource with its JSON encoding and a digest of that encoding. create picks the
 * parser context for the resource's FHIR version, serialises the resource into bytes and hashes
 * them with CryptoHelpers.sha256. Any failure is wrapped in
 * DataGroupException.CannotProcessResource.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.fhir.FHIRContextFactory

data class ResourceWithDataAndDigest(
    val resource: IBaseResource,
    val data: ByteArray,
    val digest: ByteArray
) {
    companion object {
        fun create(resource: IBaseResource, fhirContextFactory: FHIRContextFactory): ResourceWithDataAndDigest {
            return try {
                val fhirContextEnum = resource.structureFhirVersionEnum
                val context = fhirContextFactory.getContextForVersion(fhirContextEnum)

                val data = ByteArrayOutputStream().use {
                    // The writer must be closed before toByteArray so its buffered characters
                    // reach the stream; the outer block then returns the stream itself.
                    OutputStreamWriter(it).use { writer ->
                        context.newJsonParser()
                            .encodeResourceToWriter(resource, writer)
                    }
                    it
                }.toByteArray()

                ResourceWithDataAndDigest(
                    resource, data, CryptoHelpers.sha256(data)
                )

            } catch (t: Throwable) {
                throw DataGroupException.CannotProcessResource(t)
            }
        }
    }
}
