/*
 * Serializable latitude and longitude pair that can travel as an Intent extra; the setters return
 * this so both can be chained.
 */
package com.selsatec.chat.logic.chat_root.model;

import java.io.Serializable;

/**
 * 位置消息的内容，随Intent传给ViewLocationActivity
 */
public class LocationMeta implements Serializable
{
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;

	public LocationMeta setLatitude(double latitude)
	{
		this.latitude = latitude;
		return this;
	}

	public LocationMeta setLongitude(double longitude)
	{
		this.longitude = longitude;
		return this;
	}
}
