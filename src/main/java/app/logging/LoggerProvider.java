/*
 * An eagerly created singleton that holds one LogcatLoggerFactory and reports that factory's class
 * name. getInstance and getLoggerFactory return the same objects on every call.
 */
package app.logging;

import app.logging.LoggerFactory;

public class LoggerProvider
{
	private static final String className = LogcatLoggerFactory.class.getName();
	private static final LoggerProvider instance = new LoggerProvider();

	private final LoggerFactory loggerFactory = new LogcatLoggerFactory();

	
	private LoggerProvider()
	{
	}

	
	public static LoggerProvider getInstance ()
	{
		return instance;
	}
	
	
	public LoggerFactory getLoggerFactory ()
	{
		return loggerFactory;
	}
	
	public String getClassName ()
	{
		return className;
	}

	public static String version = "1.6.99";
}
