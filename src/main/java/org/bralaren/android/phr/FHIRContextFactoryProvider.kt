/*
 * Singleton that asks ServiceLocatorImpl for a FHIRContextFactory, registers it with
 * setFhirContextFactory inside also, and returns that same factory.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.data.fhir.FHIRContextFactory

internal object FHIRContextFactoryProvider : () -> FHIRContextFactory {

    override fun invoke(): FHIRContextFactory {
        return ServiceLocatorImpl.instance.provideFhirContextFactory().also {
            ServiceLocatorImpl.instance.setFhirContextFactory(it)
        }
    }
}
