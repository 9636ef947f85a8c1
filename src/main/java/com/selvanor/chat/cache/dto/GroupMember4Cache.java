/*
 * A serializable holder of a member's user_uid, which GroupMemberEntity extends with group and
 * display fields.
 */
package com.selvanor.chat.cache.dto;

import java.io.Serializable;

/**
 * 缓存中的群成员
 */
public class GroupMember4Cache implements Serializable
{
	protected String user_uid;

	public String getUser_uid()
	{
		return user_uid;
	}

	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}
}
