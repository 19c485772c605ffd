package app.logging.helpers;

import app.logging.Logger;

/**
 * Base of the Logger implementations; holds the logger's name.
 */
public abstract class BaseLogger implements Logger
{
	protected String name;
}
