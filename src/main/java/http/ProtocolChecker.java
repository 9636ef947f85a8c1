/*
 * Tells whether a URL uses HTTPS.
 */
package http;

/**
 * 网络协议判断
 */
public abstract class ProtocolChecker
{
	public static boolean isHttpsUrl(String url)
	{
		return url != null && url.trim().toLowerCase().startsWith("https://");
	}
}
