/*
 * Json builder action that turns on encodeDefaults, so properties left at their default values are
 * still written out when encoding.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import kotlinx.serialization.json.JsonBuilder

internal object ConfigureJsonFunction : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.encodeDefaults = true
    }
}
