package app.http;

import java.io.IOException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import r1.h0;
import r1.i0;
import r1.j;
import r1.k;

/**
 * Turns a finished call into exactly one resumeWith. Failures become Result failures, and a
 * non-null parsed body becomes the value.
 */
public abstract class ResponseCallback<T> implements k
{
	private final Continuation<T> continuation;
	
	public abstract T parseBody (i0 body);
	
	public abstract String parseFailureMessage (h0 response);
	
	public abstract String unsuccessfulMessage (h0 response);
	
	@Override
	public void a (j call, h0 response)
	{
		Intrinsics.c(call, "call");
		Intrinsics.c(response, "response");
		// On this branch the continuation fails with UnsuccessfulResponseFailure carrying
		// unsuccessfulMessage, and the body is never parsed.
		if (!response.w())
		{
			String message = this.unsuccessfulMessage(response);
			Continuation<T> cont = this.continuation;
			ResponseCallback.CallbackFailure.UnsuccessfulResponseFailure failure = new ResponseCallback.CallbackFailure.UnsuccessfulResponseFailure(message);
			Result.a companion = Result.h;
			Object result = ResultKt.createFailure(failure);
			Result.a(result);
			cont.resumeWith(result);
		}
		else
		{
			i0 body = response.a();
			Continuation<T> cont;
			
			// A missing body fails with EmptyBodyFailure, so parseBody implementations are only
			// ever given a non-null body.
			if (body == null)
			{
				cont = this.continuation;
				ResponseCallback.CallbackFailure.EmptyBodyFailure failure = new ResponseCallback.CallbackFailure.EmptyBodyFailure("Empty body");
				Result.a companion = Result.h;
				Object result = ResultKt.createFailure(failure);
				Result.a(result);
				cont.resumeWith(result);
			}
			else
			{
				try
				{
					T value = this.parseBody(body);
					// A null from parseBody counts as a parse error, so null can never be
					// delivered as a success value.
					if (value != null)
					{
						cont = this.continuation;
						Result.a companion = Result.h;
						Result.a(value);
						// A plain value passed to resumeWith is a successful Kotlin Result.
						cont.resumeWith(value);
					}
					else
					{
						cont = this.continuation;
						ResponseCallback.CallbackFailure.ParseFailure failure = new ResponseCallback.CallbackFailure.ParseFailure(this.parseFailureMessage(response));
						Result.a companion = Result.h;
						Object result = ResultKt.createFailure(failure);
						Result.a(result);
						cont.resumeWith(result);
					}
				}
				catch (Exception e)
				{
					// Exceptions from parseBody or parseFailureMessage become the failure
					// unchanged.
					cont = this.continuation;
					Result.a companion = Result.h;
					Object result = ResultKt.createFailure(e);
					Result.a(result);
					cont.resumeWith(result);
				}
			}
		}
		
	}
	
	@Override
	public void b (j call, IOException e)
	{
		// Transport errors fail the continuation with the IOException itself.
		Intrinsics.c(call, "call");
		Intrinsics.c(e, "e");
		Continuation<T> cont = this.continuation;
		Result.a companion = Result.h;
		Object result = ResultKt.createFailure(e);
		Result.a(result);
		cont.resumeWith(result);
	}
	
	@SuppressWarnings("unchecked")
	public ResponseCallback (Continuation<? super T> continuation)
	{
		Intrinsics.c(continuation, "continuation");
		// The continuation accepts any supertype of T, so resuming it with T values matches its
		// declared type.
		this.continuation = (Continuation<T>) continuation;
	}
	
	/**
	 * Lets callers tell an unsuccessful response, an empty body and a parse failure apart from I/O
	 * or parser exceptions.
	 */
	public abstract static class CallbackFailure extends Exception
	{
		private CallbackFailure (String message)
		{
			super(message);
		}
		
		public CallbackFailure (String message, DefaultConstructorMarker marker)
		{
			this(message);
		}
		
		public static final class ParseFailure extends ResponseCallback.CallbackFailure
		{
			public ParseFailure (String s)
			{
				super(s, null);
				Intrinsics.c(s, "s");
			}
		}
		
		public static final class UnsuccessfulResponseFailure extends ResponseCallback.CallbackFailure
		{
			public UnsuccessfulResponseFailure (String s)
			{
				super(s, null);
				Intrinsics.c(s, "s");
			}
		}
		
		public static final class EmptyBodyFailure extends ResponseCallback.CallbackFailure
		{
			public EmptyBodyFailure (String s)
			{
				super(s, null);
				Intrinsics.c(s, "s");
			}
		}
	}
}
