/*
 * Picks, from the list it is given, the inflator that handles a requested FHIR version.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator

import ca.uhn.fhir.context.FhirVersionEnum
import org.bralaren.android.phr.data.fhir.FHIRContextFactory

class HAPIFHIRResourceInflatorFactory(private val resourceInflators: List<HAPIFHIRResourceInflator>, fhirContextFactory: FHIRContextFactory) {
    fun findInflator(version: FhirVersionEnum): HAPIFHIRResourceInflator  {
        // Returns the first match, so list order decides if two inflators claim the same version.
        // With no match, a plain Exception is thrown.
        return resourceInflators.find { it.supportsVersion(version) } ?: throw Exception("Resource cannot be inflated")
    }
}
