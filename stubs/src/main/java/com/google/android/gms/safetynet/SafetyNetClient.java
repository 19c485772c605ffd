/*
 * Stand-in for Play services' SafetyNetClient (play-services-safetynet), which no registry this
 * project reaches serves. Without Google's attestation servers it cannot vouch for the device:
 * attest answers with an unsigned JWS ("alg":"none") that carries the nonce, the calling package
 * and a negative verdict (basicIntegrity and ctsProfileMatch false), so a server that checks the
 * verdict treats this device as unattested.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class SafetyNetClient
{
	private final Context context;
	
	SafetyNetClient (Context context)
	{
		this.context = context;
	}
	
	public Task<SafetyNetApi.AttestationResponse> attest (byte[] nonce, String apiKey)
	{
		try
		{
			JSONObject header = new JSONObject().put("alg", "none");
			JSONObject payload = new JSONObject()
				.put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
				.put("timestampMs", System.currentTimeMillis())
				.put("apkPackageName", context.getPackageName())
				.put("basicIntegrity", false)
				.put("ctsProfileMatch", false);
			String jws = encode(header) + "." + encode(payload) + ".";
			return Tasks.forResult(new SafetyNetApi.AttestationResponse(jws));
		}
		catch (JSONException e)
		{
			return Tasks.forException(e);
		}
	}
	
	private static String encode (JSONObject json)
	{
		return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
			Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
