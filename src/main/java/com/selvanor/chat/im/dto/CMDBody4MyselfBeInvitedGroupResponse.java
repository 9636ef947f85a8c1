/*
 * A GroupEntity carrying every group field, plus the inviter's nickname; there is no setter for
 * the nickname.
 */
package com.selvanor.chat.im.dto;

import com.selvanor.chat.http.logic.dto.GroupEntity;

/**
 * 我被邀请加入群聊后收到的通知：被加入的群，以及邀请人的昵称
 */
public class CMDBody4MyselfBeInvitedGroupResponse extends GroupEntity
{
	/** 邀请人的昵称 */
	protected String initveBeNickName;

	public String getInitveBeNickName()
	{
		return initveBeNickName;
	}
}
