/*
 * Getters only; nothing in this class sets the group id, the new name (nnewGroupName) or the
 * notice text.
 */
package com.selvanor.chat.im.dto;

import java.io.Serializable;

/**
 * 群名被修改的通知
 */
public class CMDBody4GroupNameChangedNotification implements Serializable
{
	/** 群id */
	protected String gid;
	/** 新群名 */
	protected String nnewGroupName;
	/** 通知内容 */
	protected String notificationContent;

	public String getGid()
	{
		return gid;
	}

	public String getNnewGroupName()
	{
		return nnewGroupName;
	}

	public String getNotificationContent()
	{
		return notificationContent;
	}
}
