/*
 * A serializable group record whose fields, counts and flags included, are all Strings. The mute
 * flag is read by string comparison, and the world channel is recognised by its fixed gid. g_id
 * and create_time have getters only, while the other fields can also be set.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 群组信息DTO
 */
public class GroupEntity implements Serializable
{
	/** 世界频道（BBS）的群id */
	public static final String WORLD_CHAT_GID = "-1";

	protected String g_id;
	protected String g_name;
	protected String g_owner_user_uid;
	protected String g_owner_name;
	/**
	 * The member count is kept as text; callers must parse it to use it as a number.
	 */
	protected String g_member_count;
	protected String g_mute_all;
	protected String g_notice;
	protected String g_notice_updateuid;
	protected String g_notice_updatenick;
	protected String g_notice_updatetime;
	protected String nickname_ingroup;
	protected String create_time;

	/**
	 * 是否是世界频道
	 */
	public static boolean isWorldChat(String gid)
	{
		// The constant is the receiver of equals, so a null gid gives false instead of throwing.
		return WORLD_CHAT_GID.equals(gid);
	}

	/** 全员禁言：仅群主可发言 */
	public boolean isMuteAllOnlyAdminCanSpeak()
	{
		// Only the exact string "1" counts as muted; null or any other value gives false.
		return "1".equals(g_mute_all);
	}

	public String getG_id()
	{
		return g_id;
	}

	public String getG_name()
	{
		return g_name;
	}

	public void setG_name(String g_name)
	{
		this.g_name = g_name;
	}

	public String getG_owner_user_uid()
	{
		return g_owner_user_uid;
	}

	public void setG_owner_user_uid(String g_owner_user_uid)
	{
		this.g_owner_user_uid = g_owner_user_uid;
	}

	public String getG_owner_name()
	{
		return g_owner_name;
	}

	public void setG_owner_name(String g_owner_name)
	{
		this.g_owner_name = g_owner_name;
	}

	public String getG_member_count()
	{
		return g_member_count;
	}

	public void setG_member_count(String g_member_count)
	{
		this.g_member_count = g_member_count;
	}

	public String getG_mute_all()
	{
		return g_mute_all;
	}

	public void setG_mute_all(String g_mute_all)
	{
		this.g_mute_all = g_mute_all;
	}

	public String getG_notice()
	{
		return g_notice;
	}

	public void setG_notice(String g_notice)
	{
		this.g_notice = g_notice;
	}

	public String getG_notice_updateuid()
	{
		return g_notice_updateuid;
	}

	public void setG_notice_updateuid(String g_notice_updateuid)
	{
		this.g_notice_updateuid = g_notice_updateuid;
	}

	public String getG_notice_updatenick()
	{
		return g_notice_updatenick;
	}

	public void setG_notice_updatenick(String g_notice_updatenick)
	{
		this.g_notice_updatenick = g_notice_updatenick;
	}

	public String getG_notice_updatetime()
	{
		return g_notice_updatetime;
	}

	public void setG_notice_updatetime(String g_notice_updatetime)
	{
		this.g_notice_updatetime = g_notice_updatetime;
	}

	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	public void setNickname_ingroup(String nickname_ingroup)
	{
		this.nickname_ingroup = nickname_ingroup;
	}

	public String getCreate_time()
	{
		return create_time;
	}
}
