/*
 * Part of the stand-in for hapi-fhir-client-okhttp (not served by Maven Central at HAPI FHIR
 * 6.10.5): one HTTP request, collected for HAPI FHIR and executed with OkHttp.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.rest.api.Constants;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.UrlSourceEnum;
import ca.uhn.fhir.util.StopWatch;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

public class OkHttpRestfulRequest implements IHttpRequest {

    private final Call.Factory myClient;
    private final String myMethod;
    private final RequestBody myBody;
    private final Map<String, List<String>> myHeaders = new LinkedHashMap<>();
    private String myUri;
    private UrlSourceEnum myUrlSource;

    public OkHttpRestfulRequest(Call.Factory theClient, String theUri, String theMethod, RequestBody theBody) {
        myClient = theClient;
        myUri = theUri;
        myMethod = theMethod;
        myBody = theBody;
    }

    @Override
    public void addHeader(String theName, String theValue) {
        myHeaders.computeIfAbsent(theName, k -> new ArrayList<>()).add(theValue);
    }

    @Override
    public IHttpResponse execute() throws IOException {
        StopWatch stopWatch = new StopWatch();
        RequestBody body = myBody;
        List<String> contentType = myHeaders.get(Constants.HEADER_CONTENT_TYPE);
        if (body != null && contentType != null && !contentType.isEmpty()) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            body = RequestBody.create(buffer.readByteArray(), MediaType.parse(contentType.get(0)));
        }
        Request.Builder builder = new Request.Builder().url(myUri).method(myMethod, body);
        for (Map.Entry<String, List<String>> header : myHeaders.entrySet()) {
            for (String value : header.getValue()) {
                builder.addHeader(header.getKey(), value);
            }
        }
        return new OkHttpRestfulResponse(myClient.newCall(builder.build()).execute(), stopWatch);
    }

    @Override
    public Map<String, List<String>> getAllHeaders() {
        return Collections.unmodifiableMap(myHeaders);
    }

    @Override
    public String getRequestBodyFromStream() throws IOException {
        if (myBody == null) {
            return null;
        }
        Buffer buffer = new Buffer();
        myBody.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Override
    public String getUri() {
        return myUri;
    }

    @Override
    public void setUri(String theUrl) {
        myUri = theUrl;
    }

    @Override
    public String getHttpVerbName() {
        return myMethod;
    }

    @Override
    public void removeHeaders(String theHeaderName) {
        myHeaders.remove(theHeaderName);
    }

    @Override
    public UrlSourceEnum getUrlSource() {
        return myUrlSource;
    }

    @Override
    public void setUrlSource(UrlSourceEnum theUrlSource) {
        myUrlSource = theUrlSource;
    }
}
