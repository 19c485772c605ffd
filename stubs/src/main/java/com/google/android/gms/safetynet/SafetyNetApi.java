/*
 * Stand-in for Play services' SafetyNet API (play-services-safetynet), which no registry this
 * project reaches serves. Only the members the app calls are kept.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi
{
	/**
	 * The attestation verdict as a compact JWS.
	 */
	class AttestationResponse
	{
		private final String jwsResult;
		
		public AttestationResponse (String jwsResult)
		{
			this.jwsResult = jwsResult;
		}
		
		public String getJwsResult ()
		{
			return jwsResult;
		}
	}
}
