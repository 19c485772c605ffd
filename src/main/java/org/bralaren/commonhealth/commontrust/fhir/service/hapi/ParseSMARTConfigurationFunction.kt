/*
 * Parses SMART configuration JSON text into a SMARTConfiguration, using a Json instance set up by
 * ConfigureJsonFunction.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import kotlinx.serialization.json.Json
import org.bralaren.commonhealth.commontrust.models.SMARTConfiguration

internal object ParseSMARTConfigurationFunction: (String) -> SMARTConfiguration {
    override fun invoke(text: String): SMARTConfiguration {
        // A new Json instance is built on every call, and decodeFromString throws if the text does
        // not decode as a SMARTConfiguration.
        val json = Json(builderAction = ConfigureJsonFunction)
        return json.decodeFromString(text)
    }
}
