/*
 * Lazily builds one OkHttp client with a 10 s connect timeout and a 30 s read timeout, and returns
 * that same instance to every caller.
 */
package http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的OkHttp客户端（REST请求与Glide共用）
 */
public abstract class HttpClientFactory
{
	private static OkHttpClient httpClient;

	/**
	 * Synchronized so that concurrent first calls cannot build two clients.
	 */
	public static synchronized OkHttpClient getHttpClient()
	{
		if (httpClient == null)
		{
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return httpClient;
	}
}
