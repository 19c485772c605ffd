/*
 * Stand-in for hapi-fhir-client-okhttp's OkHttpRestfulClientFactory, which Maven Central does not
 * serve. A HAPI FHIR RestfulClientFactory (hapi-fhir-client) whose clients send their requests
 * through an OkHttp Call.Factory: the one handed in with setHttpClient, or else an OkHttpClient
 * built with the factory's connect and socket timeouts and proxy.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.api.RequestTypeEnum;
import ca.uhn.fhir.rest.client.api.Header;
import ca.uhn.fhir.rest.client.api.IHttpClient;
import ca.uhn.fhir.rest.client.impl.RestfulClientFactory;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpRestfulClientFactory extends RestfulClientFactory {

	private Call.Factory myNativeClient;
	private Proxy myProxy;

	public OkHttpRestfulClientFactory() {
		super();
	}

	public OkHttpRestfulClientFactory(FhirContext theFhirContext) {
		super(theFhirContext);
	}

	@Override
	protected IHttpClient getHttpClient(String theServerBase) {
		return new OkHttpRestfulClient(getNativeClient(), new StringBuilder(theServerBase), null, null, null, null);
	}

	@Override
	public synchronized IHttpClient getHttpClient(StringBuilder theUrl, Map<String, List<String>> theIfNoneExistParams,
			String theIfNoneExistString, RequestTypeEnum theRequestType, List<Header> theHeaders) {
		return new OkHttpRestfulClient(getNativeClient(), theUrl, theIfNoneExistParams, theIfNoneExistString, theRequestType, theHeaders);
	}

	public synchronized Call.Factory getNativeClient() {
		if (myNativeClient == null) {
			myNativeClient = new OkHttpClient.Builder()
				.connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(getSocketTimeout(), TimeUnit.MILLISECONDS)
				.writeTimeout(getSocketTimeout(), TimeUnit.MILLISECONDS)
				.proxy(myProxy)
				.build();
		}
		return myNativeClient;
	}

	@Override
	protected synchronized void resetHttpClient() {
		myNativeClient = null;
	}

	@Override
	public synchronized void setHttpClient(Object theHttpClient) {
		myNativeClient = (Call.Factory) theHttpClient;
	}

	@Override
	public synchronized void setProxy(String theHost, Integer thePort) {
		// A null host clears the proxy, and the reset drops any client set with setHttpClient in
		// favour of a freshly built one; hapi-fhir-client-okhttp instead puts the proxy on a copy
		// of the current client.
		myProxy = theHost == null ? null : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(theHost, thePort));
		resetHttpClient();
	}
}
