/*
 * Declares a suspending sign call that takes four strings and yields a string.
 */
package app.did;

import kotlin.coroutines.Continuation;

public interface DidAuthenticator
{
	public Object sign (String first, String second, String third, String fourth, Continuation<? super String> continuation);
}
