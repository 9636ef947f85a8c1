/*
 * Holds a key-to-HttpService map that callers fill with addService. Subclasses decide how
 * getService resolves a key, and getDefaultService looks up DEFAULT_SERVICE through that method.
 */
package netservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务工厂：按key注册和查找网络服务
 */
public abstract class AbstractServiceFactory
{
	/** 默认服务的key */
	public static final String DEFAULT_SERVICE = "default_service";

	/** 网络失败时返回给调用者的提示 */
	public static String networkFailedMessage = null;

	/**
	 * A concurrent map, so registration and lookup may run on different threads; getServices
	 * returns this live map itself.
	 */
	private final Map<String, HttpService> services = new ConcurrentHashMap<>();

	public Map<String, HttpService> getServices()
	{
		return services;
	}

	public void addService(String key, HttpService service)
	{
		services.put(key, service);
	}

	public abstract HttpService getService(String apiKey);

	public HttpService getDefaultService()
	{
		return getService(DEFAULT_SERVICE);
	}
}
