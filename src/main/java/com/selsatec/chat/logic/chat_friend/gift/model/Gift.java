/*
 * One catalogue gift; Gson fills gift_ident from the JSON key of that name.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

import java.io.Serializable;

/**
 * 礼物目录中的一种礼物
 */
public class Gift implements Serializable
{
	/** 礼物标识（礼物消息的内容即为它） */
	protected String gift_ident;

	public String getGift_ident()
	{
		return gift_ident;
	}
}
