/*
 * Part of the stand-in for hapi-fhir-client-okhttp (not served by Maven Central at HAPI FHIR
 * 6.10.5): the IHttpClient that OkHttpRestfulClientFactory hands to HAPI FHIR's clients. URL,
 * headers and conditional-create handling come from HAPI FHIR's BaseHttpClient; this class only
 * builds the OkHttp request bodies.
 */
package ca.uhn.fhir.okhttp.client;

import ca.uhn.fhir.rest.api.Constants;
import ca.uhn.fhir.rest.api.RequestTypeEnum;
import ca.uhn.fhir.rest.client.api.Header;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.apache.BaseHttpClient;
import java.util.List;
import java.util.Map;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OkHttpRestfulClient extends BaseHttpClient {

    private final Call.Factory myClient;

    public OkHttpRestfulClient(Call.Factory theClient, StringBuilder theUrl, Map<String, List<String>> theIfNoneExistParams,
                               String theIfNoneExistString, RequestTypeEnum theRequestType, List<Header> theHeaders) {
        super(theUrl, theIfNoneExistParams, theIfNoneExistString, theRequestType, theHeaders);
        myClient = theClient;
    }

    @Override
    protected IHttpRequest createHttpRequest() {
        return createHttpRequest((RequestBody) null);
    }

    @Override
    protected IHttpRequest createHttpRequest(byte[] theContent) {
        return createHttpRequest(RequestBody.create(theContent, null));
    }

    @Override
    protected IHttpRequest createHttpRequest(Map<String, List<String>> theParams) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, List<String>> entry : theParams.entrySet()) {
            for (String value : entry.getValue()) {
                form.add(entry.getKey(), value);
            }
        }
        return createHttpRequest(form.build());
    }

    @Override
    protected IHttpRequest createHttpRequest(String theContent) {
        return createHttpRequest(RequestBody.create(theContent, MediaType.parse(Constants.CT_TEXT + Constants.CHARSET_UTF8_CTSUFFIX)));
    }

    private IHttpRequest createHttpRequest(RequestBody theBody) {
        String method = myRequestType.name();
        RequestBody body = theBody;
        if (body == null && (myRequestType == RequestTypeEnum.POST || myRequestType == RequestTypeEnum.PUT
                || myRequestType == RequestTypeEnum.PATCH)) {
            body = RequestBody.create(new byte[0], null);
        }
        return new OkHttpRestfulRequest(myClient, myUrl.toString(), method, body);
    }
}
