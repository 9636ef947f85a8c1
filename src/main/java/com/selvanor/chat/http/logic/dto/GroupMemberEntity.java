/*
 * A group member with group id, nicknames and avatar, plus two transient flags for list selection.
 * Gson skips transient fields by default. Java deserialization also leaves them at false, since
 * their initializers don't run then, so a restored member has editable false.
 */
package com.selvanor.chat.http.logic.dto;

import com.selvanor.chat.cache.dto.GroupMember4Cache;

/**
 * 群成员DTO
 */
public class GroupMemberEntity extends GroupMember4Cache
{
	protected String g_id;
	protected String nickname;
	protected String nickname_ingroup;
	protected String userAvatarFileName;
	/** 界面上是否被选中（不参与序列化） */
	protected transient boolean selected = false;
	/** 界面上是否可以改变选中状态（不参与序列化） */
	protected transient boolean editable = true;

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public String getG_id()
	{
		return g_id;
	}

	public void setG_id(String g_id)
	{
		this.g_id = g_id;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getNickname_ingroup()
	{
		return nickname_ingroup;
	}

	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}
}
