/*
 * Stand-in for hapi-fhir-client-okhttp's OkHttpRestfulResponse, which Maven Central does not
 * serve. Gives HAPI FHIR the status, headers (names in lower case) and body of an OkHttp Response;
 * bufferEntity keeps the body in memory so that it can be read more than once.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.impl.BaseHttpResponse;
import ca.uhn.fhir.util.StopWatch;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpRestfulResponse extends BaseHttpResponse implements IHttpResponse {

	private final Response myResponse;
	private byte[] myEntityBytes;

	public OkHttpRestfulResponse(Response theResponse, StopWatch theResponseStopWatch) {
		super(theResponseStopWatch);
		myResponse = theResponse;
	}

	@Override
	public void bufferEntity() throws IOException {
		ResponseBody body = myResponse.body();
		if (myEntityBytes == null && body != null) {
			myEntityBytes = body.bytes();
		}
	}

	@Override
	public void close() {
		myResponse.close();
	}

	@Override
	public Reader createReader() throws IOException {
		MediaType mediaType = contentType();
		Charset charset = mediaType == null ? null : mediaType.charset();
		return new InputStreamReader(readEntity(), charset == null ? StandardCharsets.UTF_8 : charset);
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
		MediaType mediaType = contentType();
		return mediaType == null ? null : mediaType.type() + "/" + mediaType.subtype();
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
		if (myEntityBytes != null) {
			return new ByteArrayInputStream(myEntityBytes);
		}
		ResponseBody body = myResponse.body();
		// When there is no body this stub gives an empty stream, where the OkHttpRestfulResponse
		// of hapi-fhir-client-okhttp gives null.
		return body == null ? new ByteArrayInputStream(new byte[0]) : body.byteStream();
	}

	private MediaType contentType() {
		ResponseBody body = myResponse.body();
		return body == null ? null : body.contentType();
	}
}
