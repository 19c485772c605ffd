/*
 * Singleton that obtains a HAPIFHIRResourceValidatorFactory from ServiceLocatorImpl without any
 * context, registers it through the matching setter and returns that same factory.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.HAPIFHIRResourceValidatorFactory

internal object ResourceValidatorFactoryProvider : () -> HAPIFHIRResourceValidatorFactory {
    override fun invoke(): HAPIFHIRResourceValidatorFactory {
        val validatorFactory = ServiceLocatorImpl.instance.provideResourceValidatorFactory()
        ServiceLocatorImpl.instance.setResourceValidatorFactory(validatorFactory)
        return validatorFactory
    }
}
