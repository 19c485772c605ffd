package app.logging;

/**
 * Hands out the Logger for a name.
 */
public interface LoggerFactory
{
	Logger getLogger (String name);
}
