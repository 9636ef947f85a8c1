/*
 * Carries a client's logout request: user id, device info and OS type, plus a flag string for
 * keeping the push-device token. The OS checks compare against LoginInfo2's string codes.
 */
package com.selvanor.framework.dto;

/**
 * 该数据类型，用于客户端退出登录使用
 */
public class LogoutInfo
{
	/** 登录用户ID */
	protected String uid=null;

	/** 设备相关标识Json */
	protected String deviceInfo = null;
	/** 设备类型  0 Android/1 IOS/2 Web */
	private String osType = null;
	
	/** 是否不清理该用户对应的推送设备的token，"1"表示不清理，注销后该设备可以继续接收推送 */
	protected String dontClearDeviceToken=null;
	
	public LogoutInfo() {
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getDontClearDeviceToken() {
		return dontClearDeviceToken;
	}

	public String getOsType() {
		return osType;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Uses LoginInfo2's OS_TYPE codes; a null osType matches none of the three.
	 */
	public boolean isAndroid() {
		return LoginInfo2.OS_TYPE_ANDRIOD.equals(this.osType);
	}
	
	public boolean isDontClearDeviceToken() {
		// Only the exact string "1" keeps the token. Null, "0" or anything else means the token is
		// cleared, so omitting the field defaults to clearing.
		return "1".equals(this.dontClearDeviceToken);
	}
	
	public boolean isIOS() {
		return LoginInfo2.OS_TYPE_IOS.equals(this.osType);
	}

	public boolean isWeb() {
		return LoginInfo2.OS_TYPE_WEB.equals(this.osType);
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setDontClearDeviceToken(String dontClearDeviceToken) {
		this.dontClearDeviceToken = dontClearDeviceToken;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
}
