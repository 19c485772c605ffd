/*
 * Stand-in for hapi-fhir-client-okhttp's OkHttpRestfulRequest, which Maven Central does not serve.
 * Collects the URL, verb, headers and body of one FHIR request and runs it through an OkHttp
 * Call.Factory; the answer comes back as an OkHttpRestfulResponse.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.rest.api.RequestTypeEnum;
import ca.uhn.fhir.rest.client.api.BaseHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.util.StopWatch;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

public class OkHttpRestfulRequest extends BaseHttpRequest implements IHttpRequest {

	private final Call.Factory myClient;
	private final RequestTypeEnum myRequestType;
	private final RequestBody myRequestBody;
	private final Map<String, List<String>> myHeaders = new LinkedHashMap<>();
	private String myUrl;

	public OkHttpRestfulRequest(Call.Factory theClient, String theUrl, RequestTypeEnum theRequestType, RequestBody theRequestBody) {
		myClient = theClient;
		myUrl = theUrl;
		myRequestType = theRequestType == null ? RequestTypeEnum.GET : theRequestType;
		myRequestBody = theRequestBody;
	}

	@Override
	public void addHeader(String theName, String theValue) {
		myHeaders.computeIfAbsent(theName, k -> new ArrayList<>()).add(theValue);
	}

	@Override
	public IHttpResponse execute() throws IOException {
		StopWatch responseStopWatch = new StopWatch();
		Request.Builder builder = new Request.Builder().url(myUrl);
		for (Map.Entry<String, List<String>> header : myHeaders.entrySet()) {
			for (String value : header.getValue()) {
				builder.addHeader(header.getKey(), value);
			}
		}
		builder.method(getHttpVerbName(), myRequestBody);
		return new OkHttpRestfulResponse(myClient.newCall(builder.build()).execute(), responseStopWatch);
	}

	@Override
	public Map<String, List<String>> getAllHeaders() {
		return Collections.unmodifiableMap(myHeaders);
	}

	/**
	 * This stub writes the body into a buffer and gives it back as UTF-8 text, whereas the
	 * OkHttpRestfulRequest of hapi-fhir-client-okhttp returns null here to say that reading the
	 * body is not supported.
	 */
	@Override
	public String getRequestBodyFromStream() throws IOException {
		if (myRequestBody == null) {
			return null;
		}
		Buffer buffer = new Buffer();
		myRequestBody.writeTo(buffer);
		return buffer.readUtf8();
	}

	@Override
	public String getUri() {
		return myUrl;
	}

	@Override
	public void setUri(String theUrl) {
		myUrl = theUrl;
	}

	@Override
	public String getHttpVerbName() {
		return myRequestType.name();
	}

	@Override
	public void removeHeaders(String theHeaderName) {
		myHeaders.keySet().removeIf(name -> name.equalsIgnoreCase(theHeaderName));
	}

	@Override
	public String toString() {
		return getHttpVerbName() + " " + myUrl;
	}
}
