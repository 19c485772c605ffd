/*
 * Declares DID lookups: resolveDid returns a DIDRecord from three strings directly, while
 * fetchPublicKeyDocument suspends until it has loaded a DIDPublicKeyDocument for a DID.
 */
package app.did;

import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDRecord;

import kotlin.coroutines.Continuation;

public interface DidResolver
{
	public DIDRecord resolveDid (String first, String second, String third);
	
	public Object fetchPublicKeyDocument (String did, Continuation<? super DIDPublicKeyDocument> continuation);
}
