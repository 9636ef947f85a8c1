/*
 * Holds a client's login request: app key, login name, plain and encrypted password, client
 * version, login type and device details. Login types and OS types are string codes. The OS codes
 * use the same numbering as Device's Android 0, iOS 1 and Web 2, written as strings, and add 3 for
 * HarmonyNext. The is-checks call equals on the constant, so a null osType simply reads false.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

public class LoginInfo2 implements Serializable
{
	public static final String LOGIN_TYPE_PASSWORD = "0";
	public static final String LOGIN_TYPE_SMS = "1";
	
	/** 登录操作系统:安卓 */
	public static final String OS_TYPE_ANDRIOD = "0";
	/** 登录操作系统:iOS */
	public static final String OS_TYPE_IOS = "1";
	/** 登录操作系统:Web */
	public static final String OS_TYPE_WEB = "2";
	/** 登录操作系统:HarmonyNext */
	public static final String OS_TYPE_HARMONYNEXT = "3";
	
	/**
	 * 解析登录方式:0:账号密码登录,其它:手机号码短信登录
	 * @param loginType
	 * @return
	 */
	public static String getLoginTypeDesc(String loginType)
	{
		// Only the exact string "0" is described as password login. Null, "1" or any other value
		// is described as SMS code login.
		if (LOGIN_TYPE_PASSWORD.equals(loginType))
			return "密码登录";
		else
			return "短信验证码登录";
	}
	
	protected String appKey;
	protected String loginName;
	/** 用户密码 */
	protected String loginPsw;
	/** 用户密码加密字节串 */
	protected String loginPswCrypt;
	/**
	 * clientVersion starts as an empty string and loginType as password login. A request that
	 * never sets them therefore reads as a password login with an empty version.
	 */
	protected String clientVersion="";
	/** 登录方式:0:账号密码登录,1:手机号码短信登录 */
	protected String loginType=LOGIN_TYPE_PASSWORD;

	/** 设备相关标识Json */
	protected String deviceInfo = null;
	/** 0:Android 1:IOS 2:Web 3:HarmonyNext */
	private String osType = null;
	/** 设备唯一ID */
	protected String deviceID = null;
	
	public String getAppKey() {
		return appKey;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public String getDeviceInfo() {
		return deviceInfo;
	}
	public String getLoginName() {
		return loginName;
	}
	public String getLoginPsw() {
		return loginPsw;
	}
	public String getLoginPswCrypt() {
		return loginPswCrypt;
	}
	public String getLoginType() {
		return loginType;
	}
	public String getOsType() {
		return osType;
	}
	public boolean isAndroid() {
		return OS_TYPE_ANDRIOD.equals(this.osType);
	}
	public boolean isIOS() {
		return OS_TYPE_IOS.equals(this.osType);
	}
	public boolean isWeb() {
		return OS_TYPE_WEB.equals(this.osType);
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}
	public void setLoginPswCrypt(String loginPswCrypt) {
		this.loginPswCrypt = loginPswCrypt;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	/**
	 * 0:Android/1:IOS/2:Web/3:HarmonyNext
	 * @param osType
	 */
	public void setOsType(String osType) {
		// The value is not checked. "3" is stored as given but answers false to isAndroid, isIOS
		// and isWeb.
		this.osType = osType;
	}

}
