package app.logging.helpers;

/**
 * Fills the "{}" placeholders of a pattern with the arguments, in order. A last argument that is
 * a Throwable and is not needed by a placeholder becomes the message's throwable, e.g.
 * format("x={}", 1, e) gives "x=1" with throwable e.
 */
public final class MessageFormatter
{
	private static final String PLACEHOLDER = "{}";
	
	private MessageFormatter ()
	{
	}
	
	public static FormattedMessage format (String pattern, Object... values)
	{
		int count = values == null ? 0 : values.length;
		Throwable throwableCandidate = count > 0 && values[count - 1] instanceof Throwable
			? (Throwable) values[count - 1]
			: null;
		
		if (pattern == null)
		{
			return new FormattedMessage(null, throwableCandidate);
		}
		
		StringBuilder builder = new StringBuilder(pattern.length() + 16 * count);
		int start = 0;
		int used = 0;
		
		while (used < count)
		{
			int placeholder = pattern.indexOf(PLACEHOLDER, start);
			
			if (placeholder == -1)
			{
				break;
			}
			
			builder.append(pattern, start, placeholder);
			builder.append(values[used]);
			used++;
			start = placeholder + PLACEHOLDER.length();
		}
		
		builder.append(pattern, start, pattern.length());
		
		Throwable throwable = used < count ? throwableCandidate : null;
		
		return new FormattedMessage(builder.toString(), throwable);
	}
}
