package app.http;

import java.util.Iterator;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;

import r1.c0;
import r1.f0;
import r1.j;
import r1.w;

/**
 * Each request completes through a ResponseCallback subclass, which resumes the SafeContinuation
 * exactly once.
 */
public final class HttpClientImpl implements HttpClient
{
	@Override
	public Object get (String url, Continuation<? super String> cont)
	{
		SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted(cont));
		f0.a requestBuilder = new f0.a();
		requestBuilder.h(url);
		f0 request = requestBuilder.b();
		j call = new c0.b().b().b(request);
		// Both arguments are the same SafeContinuation. The callback keeps only the second.
		call.j(new StringCallback(continuation, continuation));
		
		Object result = continuation.a();
		
		if (result == IntrinsicsKt.d())
		{
			DebugProbesKt.c(cont);
		}
		
		return result;
	}
	
	@Override
	public Object postForm (String url, Map<String, String> fields, Map<String, String> headers, Continuation<? super String> cont)
	{
		SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted(cont));
		w.a formBuilder = new w.a();
		
		// Form fields are added in the map's own iteration order.
		Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();
		Map.Entry<String, String> entry;
		
		while (iterator.hasNext())
		{
			entry = iterator.next();
			formBuilder.a(entry.getKey(), entry.getValue());
		}
		
		w form = formBuilder.b();
		f0.a requestBuilder = new f0.a();
		requestBuilder.h(url);
		// Headers are added to the same builder before the form is attached as the body.
		iterator = headers.entrySet().iterator();
		
		while (iterator.hasNext())
		{
			entry = iterator.next();
			requestBuilder.a(entry.getKey(), entry.getValue());
		}
		
		requestBuilder.f(form);
		f0 request = requestBuilder.b();
		j call = new c0.b().b().b(request);
		call.j(new FormCallback(continuation, continuation));
		
		Object result = continuation.a();
		
		if (result == IntrinsicsKt.d())
		{
			DebugProbesKt.c(cont);
		}
		
		return result;
	}
	
	@Override
	public <T> Object getAndParse (String url, Function1<? super String, ? extends T> parser, Continuation<? super T> cont)
	{
		SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted(cont));
		f0.a requestBuilder = new f0.a();
		requestBuilder.h(url);
		f0 request = requestBuilder.b();
		j call = new c0.b().b().b(request);
		// A parser exception or a null parser result fails the continuation instead of resuming
		// with a value.
		call.j(new TransformingCallback(continuation, continuation, url, parser));
		
		Object result = continuation.a();
		
		if (result == IntrinsicsKt.d())
		{
			DebugProbesKt.c(cont);
		}
		
		return result;
	}
}
