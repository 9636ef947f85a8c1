/*
 * A message body with the sender's nickname added; null until set.
 */
package com.selvanor.chat.im.dto;

/**
 * 陌生人（临时聊天）消息体
 */
public class MsgBody4Guest extends MsgBodyRoot
{
	/** 发送者昵称 */
	protected String nickName = null;

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
}
