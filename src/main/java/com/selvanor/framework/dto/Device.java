/*
 * Defines integer device-type codes and maps them to display names. Subclasses such as
 * DataFromClient inherit the device field, which starts at -1 and so matches no type until it is
 * set.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

/**
 * 设备的判定常量类
 */
public class Device implements Serializable
{

	/** 设备类型:IOS */
	public static final int OS_TYPE_IOS = 1;
	/** 设备类型:Android */
	public static final int OS_TYPE_ANDRIOD = 0;
	/** 设备类型:WEB */
	public static final int OS_TYPE_WEB = 2;
	
	/**
	 * 根据设备的值，来判断该设备类型
	 * @param device
	 * @return
	 */
	public static String printOS(int device)
	{
		// Any value other than 0, 1 and 2, including the default -1, falls through to the unknown
		// label.
		if(OS_TYPE_ANDRIOD == device)
			return "Android";
		else if(OS_TYPE_IOS == device)
			return "iOS";
		else if(OS_TYPE_WEB == device)
			return "Web";
		else
			return "未知";
	}

	/** 设备类型  0 Android/1 IOS/2 Web */
 	protected int device = -1;
	
	public int getDevice()
	{
		return device;
	}
	public String getDeviceName()
	{
		return Device.printOS(this.device);
	}

	public boolean isAndroid()
	{
		return OS_TYPE_ANDRIOD == this.device;
	}
	
	public boolean isIOS()
	{
		return OS_TYPE_IOS == this.device;
	}
	
	public boolean isWeb()
	{
		return OS_TYPE_WEB == this.device;
	}
	
	public void setDevice(int device)
	{
		this.device = device;
	}
	
}
