/*
 * Response callback for getAndParse. It reads the whole body as a string and passes it to the
 * stored transform, whose return value becomes the coroutine's result. The raw types carry
 * whatever T the caller's parser returns.
 */
package app.http;

import java.io.IOException;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TransformingCallback extends ResponseCallback
{
	final Function1 transform;

	@Override
	public Object parseBody (ResponseBody body) throws IOException
	{
		Intrinsics.checkNotNullParameter(body, "body");
		String text = body.string();
		Intrinsics.checkNotNullExpressionValue(text, "body.string()");
		// When the transform returns null, ResponseCallback resumes with a ParseFailure. An
		// exception it throws fails the call with that same exception.
		return this.transform.invoke(text);
	}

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
	
	TransformingCallback (Continuation safeContinuation, Continuation continuation, String url, Function1 transform)
	{
		super(continuation);
		this.transform = transform;
	}
}
