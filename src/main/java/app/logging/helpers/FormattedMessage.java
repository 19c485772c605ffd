package app.logging.helpers;

/**
 * A formatted log message and the Throwable that came with its arguments, if any.
 */
public final class FormattedMessage
{
	private final String message;
	private final Throwable throwable;
	
	FormattedMessage (String message, Throwable throwable)
	{
		this.message = message;
		this.throwable = throwable;
	}
	
	public String getMessage ()
	{
		return message;
	}
	
	public Throwable getThrowable ()
	{
		return throwable;
	}
}
