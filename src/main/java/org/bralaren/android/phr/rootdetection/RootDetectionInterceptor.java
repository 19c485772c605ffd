/*
 * OkHttp interceptor that gates network access on a root check made through
 * RootDetectionRepository with the stored Context. The check runs on every intercepted request
 * rather than once, so its result can change between calls. When the device counts as rooted, a
 * synthetic response is built around the original request and returned without calling the rest of
 * the chain. Otherwise the request passes through unchanged.
 */
package org.bralaren.android.phr.rootdetection;

import android.content.Context;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.bralaren.android.phr.data.rootdetection.RootDetectionRepository;

public final class RootDetectionInterceptor implements Interceptor {
    private final Context context;
    private final RootDetectionRepository rootDetectionRepository;

    public RootDetectionInterceptor(Context context, RootDetectionRepository rootDetectionRepository) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rootDetectionRepository, "rootDetectionRepository");
        this.context = context;
        this.rootDetectionRepository = rootDetectionRepository;
    }

    // On a rooted device every request is answered locally with a 400 instead of reaching the network
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;
        Intrinsics.checkNotNullParameter(chain, "chain");
        // The repository is asked anew for each request, so any cost of the check is paid on every
        // call.
        if (this.rootDetectionRepository.isDeviceRooted(this.context)) {
            Response.Builder builder = new Response.Builder();
            builder.code(400);
            // Response.Builder needs a code, protocol, message and request before build succeeds;
            // HTTP_2 is only a label here, because nothing was sent.
            builder.protocol(Protocol.HTTP_2);
            builder.message("Bad request; device rooted");
            builder.request(chain.request());
            // The plain-text body repeats the reason given in the status message, so a caller that
            // reads only one of them still sees it.
            builder.body(ResponseBody.create(MediaType.parse("text/plain"), "Bad Request; device rooted"));
            response = builder.build();
            Intrinsics.checkNotNullExpressionValue(response, "Response.Builder()\n     …                 .build()");
        } else {
            // The original request goes unchanged to the next interceptor or to the network, and
            // any IOException from that call reaches the caller.
            Response proceededResponse = chain.proceed(chain.request());
            Intrinsics.checkNotNullExpressionValue(proceededResponse, "chain.proceed(chain.request())");
            response = proceededResponse;
        }
        return response;
    }
}
