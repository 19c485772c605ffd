package app.did;

import kotlin.coroutines.Continuation;

public interface DidKeyResolver
{
	/**
	 * Suspend function: the result is delivered through the continuation.
	 */
	public Object resolveKey (o1.e.b.a source, String value, Continuation<? super o1.e.b.b> continuation);
}
