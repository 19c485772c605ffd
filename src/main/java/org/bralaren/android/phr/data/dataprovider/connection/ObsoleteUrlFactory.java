/*
 * Adapts OkHttp's synchronous call API to the HttpsURLConnection contract. Callers configure the
 * connection through the inherited setters and the request-header methods, which fill
 * requestHeaders, and may write into the buffer returned by getOutputStream. The first accessor
 * that needs the response runs execute, which turns that state into one OkHttp Request sent on a
 * per-call copy of the client. The cached Response and its body bytes then back every later
 * status, header, stream and TLS accessor until disconnect clears them.
 */
package org.bralaren.android.phr.data.dataprovider.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The project's HttpURLConnection view of an OkHttp call, so that AppAuth, which opens
 * HttpURLConnections, runs its requests through the provider's OkHttpClient (certificate pinning,
 * connection specs and interceptors). The request body is buffered, the call runs on the first
 * read of the response, and the response body is buffered too.
 */
public final class ObsoleteUrlFactory {
    /**
     * Holds only a static helper and a nested class, so it is never instantiated.
     */
    private ObsoleteUrlFactory() {
    }

    /**
     * Header-name order: case-insensitive, with the null key of the status line first.
     */
    static int compareStrings(String a, String b) {
        // Nulls sort before any name, e.g. (null, "Date") gives -1; non-null names compare
        // ignoring case, so ("content-type", "Content-Type") gives 0.
        if (a == null && b == null) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(a, b);
    }

    /**
     * Each instance serves one request; once response is set, later accessors return the same
     * cached result instead of calling again.
     */
    public static final class OkHttpsURLConnection extends HttpsURLConnection {
        private final OkHttpClient client;
        /**
         * Collects headers from setRequestProperty and addRequestProperty until the call runs;
         * execute builds the Request headers from it.
         */
        private final Headers.Builder requestHeaders = new Headers.Builder();
        /**
         * Stays null until getOutputStream is called; execute uses it both for the body bytes and
         * as the sign that a body was written.
         */
        private ByteArrayOutputStream requestBody;
        /**
         * Non-null once the call has completed; execute returns early on it, and disconnect resets
         * it.
         */
        private Response response;
        /**
         * Whole body read in execute; getInputStream and getErrorStream wrap it in a fresh stream
         * each time, so either can be called repeatedly.
         */
        private byte[] responseBytes;

        public OkHttpsURLConnection(URL url, OkHttpClient client) {
            super(url);
            this.client = client;
        }

        @Override
        public void connect() throws IOException {
            execute();
        }

        private void execute() throws IOException {
            if (response != null) {
                return;
            }
            RequestBody body = null;
            // A body is built when one was written or the method needs one; e.g. a PUT with
            // nothing written sends an empty body, since OkHttp rejects POST, PUT and PATCH
            // without a body.
            if (requestBody != null || "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                String contentType = requestHeaders.get("Content-Type");
                MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
                byte[] bytes = requestBody != null ? requestBody.toByteArray() : new byte[0];
                body = RequestBody.create(bytes, mediaType);
            }
            // The copy keeps the base client's configuration, while this connection's timeouts and
            // redirect policy apply to this call only; a timeout of 0 means none, as with
            // HttpURLConnection.
            OkHttpClient callClient = client.newBuilder()
                    .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .followRedirects(getInstanceFollowRedirects())
                    .build();
            Request request = new Request.Builder()
                    .url(url.toString())
                    .headers(requestHeaders.build())
                    .method(method, body)
                    .build();
            // Runs on the calling thread; I/O failures propagate out of execute to whichever
            // accessor triggered it.
            Response callResponse = callClient.newCall(request).execute();
            ResponseBody responseBody = callResponse.body();
            // The body is read fully before response is assigned, so if reading throws, response
            // stays null and the next accessor sends the request again.
            responseBytes = responseBody != null ? responseBody.bytes() : new byte[0];
            response = callResponse;
            // The inherited fields are filled so code reading them directly sees the same status
            // as getResponseCode.
            responseCode = callResponse.code();
            responseMessage = callResponse.message();
            // From here on the request-header setters throw.
            connected = true;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            // A body written after the call has run could no longer be sent, so writing is
            // refused.
            if (response != null) {
                throw new ProtocolException("cannot write request body after response has been read");
            }
            setDoOutput(true);
            // As with the platform connection, writing a body turns a GET into a POST.
            if ("GET".equals(method)) {
                method = "POST";
            }
            // Repeated calls return the same buffer, so a body can be written in several pieces.
            if (requestBody == null) {
                requestBody = new ByteArrayOutputStream();
            }
            return requestBody;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            execute();
            // A status of 400 or more, e.g. 404, throws here; that body is read through
            // getErrorStream instead.
            if (response.code() >= HTTP_BAD_REQUEST) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(responseBytes);
        }

        @Override
        public InputStream getErrorStream() {
            // Never triggers the call: it returns null before execution and for statuses below
            // 400.
            if (response == null || response.code() < HTTP_BAD_REQUEST) {
                return null;
            }
            return new ByteArrayInputStream(responseBytes);
        }

        @Override
        public int getResponseCode() throws IOException {
            execute();
            return response.code();
        }

        @Override
        public String getResponseMessage() throws IOException {
            execute();
            return response.message();
        }

        /**
         * Joins protocol, code and message, e.g. "http/1.1 200 OK".
         */
        private String statusLine() {
            return response.protocol() + " " + response.code() + " " + response.message();
        }

        @Override
        public String getHeaderField(String name) {
            // A failed call is reported as a missing header, since this signature declares no
            // IOException.
            try {
                execute();
            } catch (IOException e) {
                return null;
            }
            // A null name asks for the status line, which HttpURLConnection keys under null.
            return name == null ? statusLine() : response.header(name);
        }

        @Override
        public String getHeaderFieldKey(int position) {
            try {
                execute();
            } catch (IOException e) {
                return null;
            }
            Headers headers = response.headers();
            // Position 0 is the status line, which has no key, so it gives null; header i sits at
            // position i+1, e.g. position 1 gives headers.name(0).
            if (position <= 0 || position > headers.size()) {
                return null;
            }
            return headers.name(position - 1);
        }

        @Override
        public String getHeaderField(int position) {
            try {
                execute();
            } catch (IOException e) {
                return null;
            }
            // E.g. with three headers, positions 1 to 3 map to indices 0 to 2 and position 4 gives
            // null.
            if (position == 0) {
                return statusLine();
            }
            Headers headers = response.headers();
            if (position < 0 || position > headers.size()) {
                return null;
            }
            return headers.value(position - 1);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                execute();
            } catch (IOException e) {
                // A failed call yields an empty map rather than an exception.
                return Collections.emptyMap();
            }
            TreeMap<String, List<String>> fields = new TreeMap<>(StringComparator.INSTANCE);
            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                // Names the map's comparator treats as equal share one list, with values in
                // response order.
                List<String> values = fields.get(headers.name(i));
                if (values == null) {
                    values = new ArrayList<>();
                    fields.put(headers.name(i), values);
                }
                values.add(headers.value(i));
            }
            // The status line goes under the null key, matching getHeaderField(null).
            fields.put(null, Collections.singletonList(statusLine()));
            return Collections.unmodifiableMap(fields);
        }

        @Override
        public void setRequestProperty(String field, String newValue) {
            // Headers are frozen once the call has run, since they have already been sent.
            if (connected) {
                throw new IllegalStateException("Cannot set request property after connection is made");
            }
            // A null value removes every header of that name; otherwise set replaces all earlier
            // values with this one.
            if (newValue == null) {
                requestHeaders.removeAll(field);
            } else {
                requestHeaders.set(field, newValue);
            }
        }

        @Override
        public void addRequestProperty(String field, String value) {
            if (connected) {
                throw new IllegalStateException("Cannot add request property after connection is made");
            }
            // Unlike setRequestProperty, earlier values are kept, so one name can be sent more
            // than once.
            requestHeaders.add(field, value);
        }

        @Override
        public String getRequestProperty(String field) {
            return field == null ? null : requestHeaders.get(field);
        }

        @Override
        public Map<String, List<String>> getRequestProperties() {
            if (connected) {
                throw new IllegalStateException("Cannot access request header fields after connection is set");
            }
            TreeMap<String, List<String>> fields = new TreeMap<>(StringComparator.INSTANCE);
            Headers headers = requestHeaders.build();
            // names() yields each distinct name once, and values(name) gathers all its values into
            // one list.
            for (String name : headers.names()) {
                fields.put(name, headers.values(name));
            }
            return Collections.unmodifiableMap(fields);
        }

        @Override
        public void disconnect() {
            response = null;
            responseBytes = null;
        }

        @Override
        public boolean usingProxy() {
            // Reports a proxy only when one is set on the client itself; a proxy chosen by a
            // ProxySelector does not count.
            return client.proxy() != null;
        }

        private Handshake handshake() {
            // TLS details exist only after the call has run, so asking earlier throws.
            if (response == null) {
                throw new IllegalStateException("Connection has not yet been established");
            }
            return response.handshake();
        }

        @Override
        public String getCipherSuite() {
            Handshake handshake = handshake();
            // A plain-HTTP response has no handshake and gives null here.
            return handshake != null ? handshake.cipherSuite().javaName() : null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            Handshake handshake = handshake();
            // No client certificate, or plain HTTP, gives null rather than an empty array.
            if (handshake == null || handshake.localCertificates().isEmpty()) {
                return null;
            }
            return handshake.localCertificates().toArray(new Certificate[0]);
        }

        @Override
        public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
            Handshake handshake = handshake();
            if (handshake == null || handshake.peerCertificates().isEmpty()) {
                return null;
            }
            return handshake.peerCertificates().toArray(new Certificate[0]);
        }
    }
}
