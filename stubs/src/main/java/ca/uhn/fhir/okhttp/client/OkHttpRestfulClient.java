/*
 * Stand-in for hapi-fhir-client-okhttp's OkHttpRestfulClient, which Maven Central does not serve.
 * hapi-fhir-client's BaseHttpClient builds the URL and headers; this class only turns each kind of
 * request (no body, bytes, form parameters, text) into an OkHttpRestfulRequest.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.rest.api.RequestTypeEnum;
import ca.uhn.fhir.rest.client.api.Header;
import ca.uhn.fhir.rest.client.api.IHttpClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.apache.BaseHttpClient;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class OkHttpRestfulClient extends BaseHttpClient implements IHttpClient {

	private final Call.Factory myClient;

	public OkHttpRestfulClient(Call.Factory theClient, StringBuilder theUrl, Map<String, List<String>> theIfNoneExistParams,
			String theIfNoneExistString, RequestTypeEnum theRequestType, List<Header> theHeaders) {
		super(theUrl, theIfNoneExistParams, theIfNoneExistString, theRequestType, theHeaders);
		myClient = theClient;
	}

	@Override
	protected IHttpRequest createHttpRequest() {
		return new OkHttpRestfulRequest(myClient, myUrl.toString(), myRequestType, null);
	}

	@Override
	protected IHttpRequest createHttpRequest(byte[] theContent) {
		return new OkHttpRestfulRequest(myClient, myUrl.toString(), myRequestType, RequestBody.create(theContent, null));
	}

	@Override
	protected IHttpRequest createHttpRequest(Map<String, List<String>> theParams) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, List<String>> entry : theParams.entrySet()) {
			for (String value : entry.getValue()) {
				builder.add(entry.getKey(), value);
			}
		}
		return new OkHttpRestfulRequest(myClient, myUrl.toString(), myRequestType, builder.build());
	}

	@Override
	protected IHttpRequest createHttpRequest(String theContents) {
		return createHttpRequest(theContents.getBytes(StandardCharsets.UTF_8));
	}
}
