/*
 * Stand-in for hapi-fhir-android's AndroidMarker, which Maven Central does not serve. Only the
 * member the app calls: configureContext gives a FhirContext the OkHttp restful client factory of
 * this stubs/ folder, so FHIR clients made from the context talk over OkHttp.
 */
package ca.uhn.fhir.android;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.okhttp.client.OkHttpRestfulClientFactory;

public class AndroidMarker {

	public static void configureContext(FhirContext theContext) {
		theContext.setRestfulClientFactory(new OkHttpRestfulClientFactory(theContext));
	}
}
