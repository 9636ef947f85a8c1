/*
 * Declares only a private constructor, so the class cannot be instantiated.
 */
package logging;

/**
 * HTTPS相关日志的tag
 */
public final class HttpsLogger
{
	private HttpsLogger()
	{
	}
}
