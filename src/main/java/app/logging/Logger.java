package app.logging;

/**
 * A named logger. Patterns use "{}" placeholders, filled from the arguments in order; a Throwable
 * left over after the placeholders is logged with its stack trace.
 */
public interface Logger
{
	boolean isVerboseEnabled ();
	
	void verbose (String message);
	
	void verbose (String format, Object arg);
	
	void verbose (String format, Object arg1, Object arg2);
	
	void verbose (String format, Object... args);
	
	void verbose (String message, Throwable throwable);
	
	boolean isDebugEnabled ();
	
	void debug (String message);
	
	void debug (String format, Object arg);
	
	void debug (String format, Object arg1, Object arg2);
	
	void debug (String format, Object... args);
	
	void info (String message);
	
	void info (String format, Object arg);
	
	void info (String format, Object arg1, Object arg2);
	
	void info (String format, Object... args);
	
	boolean isWarnEnabled ();
	
	void warn (String message);
	
	void warn (String format, Object arg);
	
	void warn (String format, Object arg1, Object arg2);
	
	void warn (String format, Object... args);
	
	void warn (String message, Throwable throwable);
	
	void error (String format, Object... args);
	
	void error (String message, Throwable throwable);
}
