package app.logging;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one LogcatLogger per abbreviated tag. Names that abbreviate to the same tag share a
 * logger.
 */
class LogcatLoggerFactory implements LoggerFactory
{
	// Longest tag produced by abbreviateTag.
	private static final int MAX_TAG_LENGTH = 23;

	private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap();


	// Shorten the tag to its last dot segment if that fits,
	// otherwise keep only its last characters behind an asterisk.
	private static String abbreviateSuffix (String tag)
	{
		// Only reached with tags longer than MAX_TAG_LENGTH, so the suffix start index is at least
		// 2. The result is "*" plus the last 22 characters, 23 in total.
		char asterisk = '*';
		int length = tag.length();
		int lastDot = tag.lastIndexOf('.');
		
		if (lastDot != -1 && length - lastDot - 1 <= MAX_TAG_LENGTH)
		{
			return tag.substring(lastDot + 1);
		}
		
		return asterisk + tag.substring(length - MAX_TAG_LENGTH + 1, length);
	}
	
	/**
	 * Example: "com.example.app.ui.MainView" (27 characters) becomes "c*.e*.a*.u*.MainView" (20
	 * characters).
	 */
	static String abbreviateTag (String tag)
	{
		if (tag == null)
		{
			// A null name maps to the tag "null" instead of failing.
			return "null";
		}
		
		int tagLength = tag.length();
		
		if (tagLength <= MAX_TAG_LENGTH)
		{
			return tag;
		}
		
		// Each loop pass adds at most 3 characters and then checks the length, so the builder
		// never grows past 23 + 3 = 26.
		StringBuilder builder = new StringBuilder(26);
		
		int segmantStart = 0;
		int dotIndex;
		int segmentLength;
		
		// Every segment before a dot is cut to its first character, marked with '*' when it was longer.
		for (dotIndex = tag.indexOf('.', segmantStart); dotIndex != -1; dotIndex = tag.indexOf('.', segmantStart))
		{
			builder.append(tag.charAt(segmantStart));
			segmentLength = dotIndex - segmantStart;
			
			if (segmentLength > 1)
			{
				builder.append('*');
			}
			
			builder.append('.');
			segmantStart = dotIndex + 1;
			
			// Check length
			int length = builder.length();
			
			if (length > MAX_TAG_LENGTH)
			{
				return abbreviateSuffix(tag);
			}
		}
		
		// Without any dot, or if the last segment does not fit, fall back to the suffix form.
		if (builder.length() == 0 || (builder.length() + tagLength - segmantStart) > MAX_TAG_LENGTH)
		{
			return abbreviateSuffix(tag);
		}
		
		// Last segment, just append it.
		builder.append(tag, segmantStart, tagLength);
		
		return builder.toString();
	}
	
	
	@Override
	public Logger getLogger (String name)
	{
		String abbreviated = abbreviateTag(name);
		// Uses get and then putIfAbsent. If two threads race, the second new logger is dropped and
		// both callers receive the one stored first.
		Logger logger = loggers.get(abbreviated);
		
		if (logger == null)
		{
			Logger newLogger = new LogcatLogger(abbreviated);
			logger = loggers.putIfAbsent(abbreviated, newLogger);
			
			if (logger == null)
			{
				logger = newLogger;
			}
		}
		
		return logger;
	}
}
