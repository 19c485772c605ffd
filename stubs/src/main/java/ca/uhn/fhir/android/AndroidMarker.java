/*
 * Stand-in for hapi-fhir-android's AndroidMarker, which Maven Central does not serve at the HAPI
 * FHIR version used here (6.10.5). Only the member the app calls is written: configureContext gives
 * a FhirContext the OkHttp client factory, since Android has no Apache HTTP client of its own.
 */
package ca.uhn.fhir.android;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.okhttp.client.OkHttpRestfulClientFactory;

public class AndroidMarker {

    private AndroidMarker() {
    }

    public static void configureContext(FhirContext theContext) {
        theContext.setRestfulClientFactory(new OkHttpRestfulClientFactory(theContext));
    }
}
