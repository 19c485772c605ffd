/*
 * Response callback for form posts that yields the whole response body as a string. Failures carry
 * fixed messages. Only the second constructor argument reaches ResponseCallback as the
 * continuation to resume.
 */
package app.http;

import java.io.IOException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FormCallback extends ResponseCallback<String>
{
	@Override
	public String parseFailureMessage (Response response)
	{
		Intrinsics.checkNotNullParameter(response, "response");
		return "Could not deserialize parameters";
	}

	@Override
	public String unsuccessfulMessage (Response response)
	{
		Intrinsics.checkNotNullParameter(response, "response");
		return "The request was unsuccessful";
	}

	@Override
	public String parseBody (ResponseBody body) throws IOException
	{
		Intrinsics.checkNotNullParameter(body, "body");
		// Reads the entire body into memory as one string.
		return body.string();
	}
	
	FormCallback (Continuation safeContinuation, Continuation continuation)
	{
		super(continuation);
	}
}
