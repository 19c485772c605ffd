/*
 * Declares a suspending load by id that yields a signed JWSObject.
 */
package app.did;

import kotlin.coroutines.Continuation;

import com.nimbusds.jose.JWSObject;

public interface DidDocumentLoader
{
	public Object loadDocument (String id, Continuation<? super JWSObject> continuation);
}
