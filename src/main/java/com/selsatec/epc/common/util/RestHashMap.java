/*
 * n() creates a String-keyed map, and p() puts one pair and returns the same map, so calls chain.
 */
package com.selsatec.epc.common.util;

import java.util.HashMap;

/**
 * 可链式填充的HashMap，用于组装REST请求的参数
 */
public class RestHashMap<K, V> extends HashMap<K, V>
{
	public static RestHashMap<String, Object> n()
	{
		return new RestHashMap<>();
	}

	public RestHashMap<K, V> p(K key, V value)
	{
		put(key, value);
		return this;
	}
}
