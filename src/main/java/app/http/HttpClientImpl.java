/*
 * Runs OkHttp requests as Kotlin suspending calls. Each method wraps the caller's continuation in
 * a SafeContinuation, enqueues the call with a ResponseCallback subclass that resumes it, and
 * returns what getOrThrow reports. The callback decides the result: the raw body string for get
 * and postForm, or the parser's output for getAndParse.
 */
package app.http;

import java.util.Iterator;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.FormBody;

public final class HttpClientImpl implements HttpClient
{
	@Override
	public Object get (String url, Continuation<? super String> cont)
	{
		// Intercepting first lets the resume run on the caller's dispatcher, and SafeContinuation
		// accepts one resume from the callback.
		SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted(cont));
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		Request request = requestBuilder.build();
		// A new OkHttpClient is built for every request, so calls share no client configuration.
		Call call = new OkHttpClient.Builder().build().newCall(request);
		call.enqueue(new StringCallback(continuation, continuation));
		
		// Returns COROUTINE_SUSPENDED while the callback has not resumed yet. If it already has,
		// this returns the value or throws the failure it carried.
		Object result = continuation.getOrThrow();
		
		// Only a real suspension is reported to the debug probes.
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED())
		{
			DebugProbesKt.probeCoroutineSuspended(cont);
		}
		
		return result;
	}
	
	@Override
	public Object postForm (String url, Map<String, String> fields, Map<String, String> headers, Continuation<? super String> cont)
	{
		SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted(cont));
		FormBody.Builder formBuilder = new FormBody.Builder();
		
		// Fields are form-encoded in the map's iteration order.
		Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();
		Map.Entry<String, String> entry;
		
		while (iterator.hasNext())
		{
			entry = iterator.next();
			formBuilder.add(entry.getKey(), entry.getValue());
		}
		
		FormBody form = formBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		iterator = headers.entrySet().iterator();
		
		while (iterator.hasNext())
		{
			entry = iterator.next();
			requestBuilder.addHeader(entry.getKey(), entry.getValue());
		}
		
		// Setting the form body makes this a POST, and the header entries above are already on the
		// builder.
		requestBuilder.post(form);
		Request request = requestBuilder.build();
		Call call = new OkHttpClient.Builder().build().newCall(request);
		call.enqueue(new FormCallback(continuation, continuation));
		
		Object result = continuation.getOrThrow();
		
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED())
		{
			DebugProbesKt.probeCoroutineSuspended(cont);
		}
		
		return result;
	}
	
	@Override
	public <T> Object getAndParse (String url, Function1<? super String, ? extends T> parser, Continuation<? super T> cont)
	{
		SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted(cont));
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		Request request = requestBuilder.build();
		Call call = new OkHttpClient.Builder().build().newCall(request);
		// Here a null returned by the parser ends in a ParseFailure, and an exception the parser
		// throws fails the call.
		call.enqueue(new TransformingCallback(continuation, continuation, url, parser));
		
		Object result = continuation.getOrThrow();
		
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED())
		{
			DebugProbesKt.probeCoroutineSuspended(cont);
		}
		
		return result;
	}
}
