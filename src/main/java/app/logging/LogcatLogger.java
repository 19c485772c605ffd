/*
 * Sends log calls at five Android priorities to logcat under one tag. Every public overload goes
 * through logFormatted, which fills in arguments through MessageFormatter, or through
 * logThrowable, which prints the message as given. Both check Log.isLoggable first, so nothing is
 * formatted for a disabled level. printLog writes the final text and appends a stack trace when a
 * throwable is present.
 */
package app.logging;

import android.util.Log;

import app.logging.helpers.BaseLogger;
import app.logging.helpers.FormattedMessage;
import app.logging.helpers.MessageFormatter;

class LogcatLogger extends BaseLogger
{
	LogcatLogger (String tag)
	{
		// name is inherited from BaseLogger and serves as the logcat tag. Tags from
		// LogcatLoggerFactory are at most 23 characters, the limit that Log.isLoggable enforces on
		// older Android versions.
		name = tag;
	}
	
	
	private void printLog (int priority, String message, Throwable throwable)
	{
		if (throwable != null)
		{
			// The trace goes on its own line after the message. For example, "failed" becomes
			// "failed", a newline, then the trace.
			message += '\n' + Log.getStackTraceString(throwable);
		}
		
		Log.println(priority, name, message);
	}
	
	private void logFormatted (int priority, String pattern, Object... values)
	{
		// Checked before formatting, so the arguments are never rendered for a suppressed level.
		if (isLoggable(priority))
		{
			FormattedMessage format = MessageFormatter.format(pattern, values);
			// When getThrowable returns non-null, printLog appends that throwable's stack trace.
			printLog(priority, format.getMessage(), format.getThrowable());
		}
	}
	
	private boolean isLoggable (int priority)
	{
		// Android's default threshold for a tag is INFO, so DEBUG and VERBOSE report false unless
		// a system property raises that tag's level.
		return Log.isLoggable(name, priority);
	}
	
	private void logThrowable (int priority, String message, Throwable throwable)
	{
		if (isLoggable(priority))
		{
			printLog(priority, message, throwable);
		}
	}
	
	
	@Override
	public void info (String format, Object arg)
	{
		logFormatted(Log.INFO, format, arg);
	}
	
	@Override
	public void warn (String format, Object arg)
	{
		logFormatted(Log.WARN, format, arg);
	}
	
	@Override
	public boolean isWarnEnabled ()
	{
		return isLoggable(Log.WARN);
	}
	
	@Override
	public void debug (String format, Object arg1, Object arg2)
	{
		logFormatted(Log.DEBUG, format, arg1, arg2);
	}
	
	@Override
	public boolean isDebugEnabled ()
	{
		return isLoggable(Log.DEBUG);
	}
	
	@Override
	public void verbose (String format, Object arg)
	{
		logFormatted(Log.VERBOSE, format, arg);
	}
	
	/**
	 * With a throwable, the message skips formatting and is printed exactly as given.
	 */
	@Override
	public void error (String message, Throwable throwable)
	{
		logThrowable(Log.ERROR, message, throwable);
	}
	
	@Override
	public void verbose (String format, Object arg1, Object arg2)
	{
		logFormatted(Log.VERBOSE, format, arg1, arg2);
	}
	
	@Override
	public void warn (String format, Object... args)
	{
		// The args array goes through as the varargs array itself; it is not wrapped as a single
		// element.
		logFormatted(Log.WARN, format, args);
	}
	
	@Override
	public void warn (String format, Object arg1, Object arg2)
	{
		logFormatted(Log.WARN, format, arg1, arg2);
	}
	
	@Override
	public void debug (String message)
	{
		logThrowable(Log.DEBUG, message, null);
	}
	
	@Override
	public boolean isVerboseEnabled ()
	{
		return isLoggable(Log.VERBOSE);
	}
	
	@Override
	public void error (String format, Object... args)
	{
		logFormatted(Log.ERROR, format, args);
	}
	
	@Override
	public void debug (String format, Object arg)
	{
		logFormatted(Log.DEBUG, format, arg);
	}
	
	@Override
	public void debug (String format, Object... args)
	{
		logFormatted(Log.DEBUG, format, args);
	}
	
	@Override
	public void warn (String message, Throwable throwable)
	{
		logThrowable(Log.WARN, message, throwable);
	}
	
	@Override
	public void verbose (String message, Throwable throwable)
	{
		logThrowable(Log.VERBOSE, message, throwable);
	}
	
	@Override
	public void info (String message)
	{
		logThrowable(Log.INFO, message, null);
	}
	
	@Override
	public void warn (String message)
	{
		logThrowable(Log.WARN, message, null);
	}
	
	@Override
	public void verbose (String format, Object... args)
	{
		logFormatted(Log.VERBOSE, format, args);
	}
	
	@Override
	public void verbose (String message)
	{
		logThrowable(Log.VERBOSE, message, null);
	}
	
	@Override
	public void info (String format, Object... args)
	{
		logFormatted(Log.INFO, format, args);
	}
	
	@Override
	public void info (String format, Object arg1, Object arg2)
	{
		logFormatted(Log.INFO, format, arg1, arg2);
	}
}
