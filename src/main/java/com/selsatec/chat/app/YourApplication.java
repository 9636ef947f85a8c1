/*
 * Concrete application class that supplies the package prefix and keeps the base startup
 * unchanged.
 */
package com.selsatec.chat.app;

import com.selsatec.chat.MyApplication;

/**
 * 客户端的全局初始化、全局异常处理等
 */
public class YourApplication extends MyApplication
{
	@Override
	public String getPackagePrefix()
	{
		return "com.nt.chat5688.tcp";
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
