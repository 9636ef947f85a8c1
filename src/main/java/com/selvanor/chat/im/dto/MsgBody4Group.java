/*
 * Adds only the list of @-mentioned uids to the base body; it stays null unless set.
 */
package com.selvanor.chat.im.dto;

import java.util.List;

/**
 * 群聊消息体，t为群id
 */
public class MsgBody4Group extends MsgBodyRoot
{
	/** 被“@”的成员uid（"0"表示所有人），没有时为null */
	protected List<String> atTargets = null;

	public void setAtTargets(List<String> atTargets)
	{
		this.atTargets = atTargets;
	}
}
