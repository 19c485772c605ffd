package app.http;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import r1.h0;
import r1.i0;

/**
 * Passes the body text through transform. A null result becomes ParseFailure("Could not
 * deserialize parameters").
 */
public final class TransformingCallback extends ResponseCallback
{
	final Function1 transform;

	@Override
	public Object parseBody (i0 body)
	{
		Intrinsics.c(body, "body");
		String text = body.w();
		Intrinsics.b(text, "body.string()");
		// Exceptions thrown by transform reach the caller through the catch in ResponseCallback.
		return this.transform.invoke(text);
	}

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
	
	TransformingCallback (Continuation safeContinuation, Continuation continuation, String url, Function1 transform)
	{
		super(continuation);
		this.transform = transform;
	}
}
