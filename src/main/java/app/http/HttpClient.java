/*
 * Declares suspending HTTP calls that yield the body as a string or parsed by a caller's function,
 * plus a form POST that takes extra headers.
 */
package app.http;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface HttpClient
{
	public Object get (String url, Continuation<? super String> continuation);
	
	/**
	 * The parser turns the body text into T.
	 */
	public <T> Object getAndParse (String url, Function1<? super String, ? extends T> parser, Continuation<? super T> continuation);
	
	public Object postForm (String url, Map<String, String> fields, Map<String, String> headers, Continuation<? super String> continuation);
}
