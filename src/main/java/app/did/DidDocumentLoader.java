package app.did;

import kotlin.coroutines.Continuation;

import o1.e.a.q;

public interface DidDocumentLoader
{
	/**
	 * Suspend function: the loaded document is delivered through the continuation.
	 */
	public Object loadDocument (String id, Continuation<? super q> continuation);
}
