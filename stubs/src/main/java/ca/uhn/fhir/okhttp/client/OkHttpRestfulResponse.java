/*
 * Part of the stand-in for hapi-fhir-client-okhttp (not served by Maven Central at HAPI FHIR
 * 6.10.5): an OkHttp response as HAPI FHIR's clients read it.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.rest.api.Constants;
import ca.uhn.fhir.rest.client.impl.BaseHttpResponse;
import ca.uhn.fhir.util.StopWatch;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRestfulResponse extends BaseHttpResponse {

    private final Response myResponse;
    private byte[] myBufferedEntity;

    public OkHttpRestfulResponse(Response theResponse, StopWatch theStopWatch) {
        super(theStopWatch);
        myResponse = theResponse;
    }

    @Override
    public void bufferEntity() throws IOException {
        if (myBufferedEntity == null && myResponse.body() != null) {
            myBufferedEntity = myResponse.body().bytes();
        }
    }

    @Override
    public void close() {
        myResponse.close();
    }

    @Override
    public Reader createReader() throws IOException {
        MediaType type = myResponse.body() != null ? myResponse.body().contentType() : null;
        return new InputStreamReader(readEntity(), type != null && type.charset() != null ? type.charset() : StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, List<String>> getAllHeaders() {
        return myResponse.headers().toMultimap();
    }

    @Override
    public List<String> getHeaders(String theName) {
        return myResponse.headers(theName);
    }

    @Override
    public String getMimeType() {
        String contentType = myResponse.header(Constants.HEADER_CONTENT_TYPE);
        if (contentType == null) {
            return null;
        }
        MediaType type = MediaType.parse(contentType);
        return type == null ? null : type.type() + "/" + type.subtype();
    }

    @Override
    public Object getResponse() {
        return myResponse;
    }

    @Override
    public int getStatus() {
        return myResponse.code();
    }

    @Override
    public String getStatusInfo() {
        return myResponse.message();
    }

    @Override
    public InputStream readEntity() throws IOException {
        if (myBufferedEntity != null) {
            return new ByteArrayInputStream(myBufferedEntity);
        }
        ResponseBody body = myResponse.body();
        return body == null ? new ByteArrayInputStream(new byte[0]) : body.byteStream();
    }
}
