/*
 * Bridges an OkHttp Callback to a Kotlin continuation and resumes it once per call, with either a
 * parsed body or a failure. Subclasses supply parseBody and the two failure messages, and
 * onResponse and onFailure decide which outcome applies. A failure is one of the nested
 * CallbackFailure kinds, or the IOException or parse exception as it was thrown.
 */
package app.http;

import java.io.IOException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

public abstract class ResponseCallback<T> implements Callback
{
	/**
	 * Resumed by whichever callback OkHttp fires; held as Continuation<T> after an unchecked cast
	 * in the constructor.
	 */
	private final Continuation<T> continuation;
	
	public abstract T parseBody (ResponseBody body) throws IOException;
	
	public abstract String parseFailureMessage (Response response);
	
	public abstract String unsuccessfulMessage (Response response);
	
	@Override
	public void onResponse (Call call, Response response)
	{
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(response, "response");
		// isSuccessful holds only for status codes 200 to 299. A 404, for example, lands here and
		// resumes with UnsuccessfulResponseFailure carrying unsuccessfulMessage.
		if (!response.isSuccessful())
		{
			String message = this.unsuccessfulMessage(response);
			// This path never reads the body, so it is closed here before resuming, which releases
			// the connection.
			ResponseBody errorBody = response.body();
			if (errorBody != null)
			{
				errorBody.close();
			}
			Continuation<T> cont = this.continuation;
			ResponseCallback.CallbackFailure.UnsuccessfulResponseFailure failure = new ResponseCallback.CallbackFailure.UnsuccessfulResponseFailure(message);
			Result.Companion companion = Result.Companion;
			Object result = ResultKt.createFailure(failure);
			cont.resumeWith(result);
		}
		else
		{
			ResponseBody body = response.body();
			Continuation<T> cont;
			
			// A response with no body object fails with EmptyBodyFailure and never reaches
			// parseBody.
			if (body == null)
			{
				cont = this.continuation;
				ResponseCallback.CallbackFailure.EmptyBodyFailure failure = new ResponseCallback.CallbackFailure.EmptyBodyFailure("Empty body");
				Result.Companion companion = Result.Companion;
				Object result = ResultKt.createFailure(failure);
				cont.resumeWith(result);
			}
			else
			{
				try
				{
					T value = this.parseBody(body);
					// A null parse result counts as failure, so parseBody has to return non-null
					// for the call to succeed.
					if (value != null)
					{
						cont = this.continuation;
						Result.Companion companion = Result.Companion;
						// A successful Result is the bare value itself, so the caller receives
						// value directly.
						cont.resumeWith(value);
					}
					else
					{
						cont = this.continuation;
						ResponseCallback.CallbackFailure.ParseFailure failure = new ResponseCallback.CallbackFailure.ParseFailure(this.parseFailureMessage(response));
						Result.Companion companion = Result.Companion;
						Object result = ResultKt.createFailure(failure);
						cont.resumeWith(result);
					}
				}
				catch (Exception e)
				{
					// Any Exception from parseBody, including one thrown by a subclass's
					// transform, fails the continuation with that same exception.
					cont = this.continuation;
					Result.Companion companion = Result.Companion;
					Object result = ResultKt.createFailure(e);
					cont.resumeWith(result);
				}
			}
		}
		
	}
	
	/**
	 * Transport errors such as timeouts or refused connections resume the continuation with the
	 * IOException itself.
	 */
	@Override
	public void onFailure (Call call, IOException e)
	{
		Intrinsics.checkNotNullParameter(call, "call");
		Intrinsics.checkNotNullParameter(e, "e");
		Continuation<T> cont = this.continuation;
		Result.Companion companion = Result.Companion;
		Object result = ResultKt.createFailure(e);
		cont.resumeWith(result);
	}
	
	@SuppressWarnings("unchecked")
	public ResponseCallback (Continuation<? super T> continuation)
	{
		Intrinsics.checkNotNullParameter(continuation, "continuation");
		this.continuation = (Continuation<T>) continuation;
	}
	
	/**
	 * Abstract base of the three failure kinds handed to the continuation; each subclass passes
	 * its message up through the marker constructor.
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
				Intrinsics.checkNotNullParameter(s, "s");
			}
		}
		
		public static final class UnsuccessfulResponseFailure extends ResponseCallback.CallbackFailure
		{
			public UnsuccessfulResponseFailure (String s)
			{
				super(s, null);
				Intrinsics.checkNotNullParameter(s, "s");
			}
		}
		
		public static final class EmptyBodyFailure extends ResponseCallback.CallbackFailure
		{
			public EmptyBodyFailure (String s)
			{
				super(s, null);
				Intrinsics.checkNotNullParameter(s, "s");
			}
		}
	}
}
