/*
 * Stand-in for hapi-fhir-client-okhttp's OkHttpRestfulClientFactory, which Maven Central does not
 * serve at the HAPI FHIR version used here (6.10.5). It builds the HAPI FHIR 6.10.5 clients on an
 * OkHttp Call.Factory: the one handed in through setHttpClient, or a default OkHttpClient with the
 * factory's connect and socket timeouts.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.rest.api.RequestTypeEnum;
import ca.uhn.fhir.rest.client.api.Header;
import ca.uhn.fhir.rest.client.api.IHttpClient;
import ca.uhn.fhir.rest.client.impl.RestfulClientFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpRestfulClientFactory extends RestfulClientFactory {

    private Call.Factory myNativeClient;

    public OkHttpRestfulClientFactory() {
        super();
    }

    public OkHttpRestfulClientFactory(FhirContext theFhirContext) {
        super(theFhirContext);
    }

    @Override
    protected IHttpClient getHttpClient(String theServerBase) {
        return getHttpClient(new StringBuilder(theServerBase), null, null, null, null);
    }

    @Override
    public IHttpClient getHttpClient(StringBuilder theUrl, Map<String, List<String>> theIfNoneExistParams,
                                     String theIfNoneExistString, RequestTypeEnum theRequestType, List<Header> theHeaders) {
        return new OkHttpRestfulClient(getNativeClient(), theUrl, theIfNoneExistParams, theIfNoneExistString,
                theRequestType, theHeaders);
    }

    @Override
    protected void resetHttpClient() {
        myNativeClient = null;
    }

    public synchronized Call.Factory getNativeClient() {
        if (myNativeClient == null) {
            myNativeClient = new OkHttpClient.Builder()
                    .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getSocketTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(getSocketTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return myNativeClient;
    }

    @Override
    public <T> void setHttpClient(T theHttpClient) {
        myNativeClient = (Call.Factory) theHttpClient;
    }

    @Override
    public void setProxy(String theHost, Integer thePort) {
        throw new UnsupportedOperationException("A proxy is set on the OkHttpClient given to setHttpClient");
    }
}
