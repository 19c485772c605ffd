package app.http;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import r1.h0;
import r1.i0;

/**
 * Delivers the body text as a String. A null result is reported as ParseFailure.
 */
public final class StringCallback extends ResponseCallback<String>
{
	@Override
	public String parseFailureMessage (h0 response)
	{
		Intrinsics.c(response, "response");
		return "Could not deserialize parameters";
	}

	@Override
	public String unsuccessfulMessage (h0 response)
	{
		Intrinsics.c(response, "response");
		return "The request was unsuccessful";
	}

	@Override
	public String parseBody (i0 body)
	{
		Intrinsics.c(body, "body");
		return body.w();
	}
	
	StringCallback (Continuation safeContinuation, Continuation continuation)
	{
		// Only the second continuation is stored.
		super(continuation);
	}
}
