/*
 * Declares a suspending call that turns JWT claims and a string into a SignedJWT.
 */
package app.did;

import kotlin.coroutines.Continuation;

public interface DidKeyResolver
{
	public Object resolveKey (com.nimbusds.jwt.JWTClaimsSet source, String value, Continuation<? super com.nimbusds.jwt.SignedJWT> continuation);
}
